package pjc.exif;

import java.util.Iterator;
import java.util.List;

/**
 * The root node of the EXIF visualization tree - provides the top level objects under which the results from processing are grouped.
 */
public class ExifRootNode extends ExifNode
{

    String name;
    List children;

    /**
     * Create a nodeof the ExifVisu model with children List.
     *
     * @param children Set of children of the node.
     */
    public ExifRootNode(List children)
    {
        this(Util.getProperty("pjc.exif.defaultRootName"), children);
    }

    /**
     * Create a node of the ExifVisu model with a name and children List.
     *
     * @param name The name of this node.
     * @param children Set of children of the node.
     */
    public ExifRootNode(String name, List children)
    {
        super(null);
        this.name = name;
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            ((ExifNode)it.next()).setParent(this);
        }
        this.children = children;
    }

    /**
     * Provide the name of this node as recorded on node building.
     *
     * @return The name of this node.
     */
    public String toString()
    {
        return name;
    }

    /** Crate the children list. This is actually a dummy method as the list are provided at the class instanciation. */
    protected List createChildren()
    {
        return this.children;
    }
}
