package pjc.exif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Provides a basis for the model implementations required by the Java GUI library.
 */
public abstract class ExifNode implements MutableTreeNode
{
    private MutableTreeNode parent;
    private List children;
    private Object userObject;

    protected ExifNode(ExifNode parent)
    {
        setParent(parent);
    }

    /** @return The JpegFile object that encapsulates the JPEG image of which this is a part. */
    public JpegFile getJpegFile()
    {
        return ((ExifNode)getParent()).getJpegFile();
    }

    /** @return The node's human-readable name. */
    public String getName()
    {
        return toString();
    }

    /**
     * @param code The tag code to look for.
     * @return The tag with the given code, if it exists as a descendant of this node.
     */
    public Tag tagWithCode(int code)
    {
        for (Enumeration en = children(); en.hasMoreElements();)
        {
            ExifNode child = (ExifNode)en.nextElement();

            Tag tag = child.tagWithCode(code);
            if (tag != null)
            {
                return tag;
            }
        }
        return null;
    }

    /** Sets the parent of this node to the given ExifNode. */
    public void setParent(ExifNode parent)
    {
        this.parent = parent;
    }

    /**
     * Called by the GUI code to obtain an enumeration of the children of this node.
     *
     * @return An enumeration of the children of this node.
     */

    public Enumeration children()
    {
        return Collections.enumeration(getChildren());
    }

    public boolean getAllowsChildren()
    {
        return !isLeaf();
    }

    public TreeNode getChildAt(int childIndex)
    {
        return (TreeNode)getChildren().get(childIndex);
    }

    public int getChildCount()
    {
        return getChildren().size();
    }

    public int getIndex(TreeNode node)
    {
        return getChildren().indexOf(node);
    }

    public TreeNode getParent()
    {
        return parent;
    }

    public boolean isLeaf()
    {
        return false;
    }

    /**
     * Returns the (cached) list of children.
     *
     * @return The list of the node's children.
     */
    public List getChildren()
    {
        if (children == null)
        {
            children = createChildren();
        }
        return children;
    }

    /**
     * For visiting all the nodes in the tree with a single operation.
     *
     * @param visitor A "visitor" object that will be called before and after each node is visited, so that the caller has the
     *                opportunite to do needful prior and subsequent processing.
     */
    public void visit(ExifVisitor visitor)
    {
        visit(visitor, null, 0);
    }

    /** Visits this node and its descendants, ordering the children with the given comparator if it is not null. */
    void visit(ExifVisitor visitor, Comparator cmp, int level)
    {
        visitor.start(this, level);

        List l = getChildren();

        if (cmp != null)
        {
            l = new ArrayList(l);
            Collections.sort(l, cmp);
        }

        for (Iterator it = l.iterator(); it.hasNext();)
        {
            ExifNode node = (ExifNode)it.next();

            node.visit(visitor, cmp, level + 1);
        }

        visitor.end(this, level);
    }

    /** Implementation of getChildren for various kinds of ExifNode objects goes here. */
    protected abstract List createChildren();

    public void insert(MutableTreeNode child, int index)
    {
        getChildren().add(index, child);
    }

    public void remove(int index)
    {
        remove((MutableTreeNode)children.get(index));
    }

    public void remove(MutableTreeNode node)
    {
        children.remove(node);
        node.setParent(null);
    }

    public void removeFromParent()
    {
        ((MutableTreeNode)getParent()).remove(this);
    }

    public void setParent(MutableTreeNode newParent)
    {
        parent = newParent;
    }

    public void setUserObject(Object object)
    {
        this.userObject = object;
    }
}
