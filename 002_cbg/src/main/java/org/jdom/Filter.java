package org.jdom;

/**
 * Matches objects based on some criteria.
 *
 */
interface Filter {

    /**
     * Returns whether an object "matches" some criteria.
     * eg.  The object is an instance of a particular set of classes,
     * the object is has <code>foo</code> set, the objects <code>foo</code>
     * value is in some known set, etc.
     *
     * @param obj
     */
    public boolean matches(Object obj);

    /**
     * Returns whether an object can be added to a <code>List</code>.
     * Since objects may match which you don't wish to add to a particular
     * <code>List</code>, the addition can be approved by the <code>Filter</code>
     * as well.
     *
     * @param obj
     */
    public boolean canAdd(Object obj);

    /**
     * Returns whether an object can be removed from a <code>List</code>.
     * Since not all objects added to a <code>List</code> may be removed,
     * the removal can be approved by the <code>Filter</code> as well.
     *
     * @param obj
     */
    public boolean canRemove(Object obj);
}
