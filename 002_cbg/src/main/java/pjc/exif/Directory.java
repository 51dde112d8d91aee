package pjc.exif;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Represents an EXIF directory.
 */
public class Directory extends ExifNode
{
    private ByteArray data;
    private int dirOffset;
    private String name;
    private String propPrefix;

    public Directory(ExifNode parent, ByteArray data, int dirOffset, String name)
    {
        super(parent);
        this.data = data;
        this.dirOffset = dirOffset;
        this.name = name;
    }

    /** @return The contents of the directory, as an array of bytes. */
    public ByteArray getData()
    {
        return data;
    }

    /** @return The offset to the next directory in the list, or zero if this is the last. */
    public int getNextOffset()
    {
        int tagCount = getTagCount();

        int linkOffset = dirOffset + getTagCountBytes() + tagCount * 12;

        return getData().getInt(linkOffset);
    }

    /** @return The number of tags in this directory */
    public int getTagCount()
    {
        return getData().getUShort(dirOffset + 0);
    }

    /** @return The number of bytes used to define the tag count */
    public int getTagCountBytes()
    {
        return 2;
    }

    public String getName()
    {
        return name;
    }

    public void setPropPrefix(String propPrefix)
    {
        this.propPrefix = propPrefix;
    }

    public String getPropPrefix()
    {
        return propPrefix;
    }

    public String toString()
    {
        return getName();
    }

    /** @return The list of Tag objects that comprise this directory. */
    protected List createChildren()
    {
        List result = new ArrayList(20);

        if (isRepeatedInAncestors())
        {
            return result;
        }

        int tagCount = getTagCount();

        int offset = dirOffset + getTagCountBytes();
        for (int i = 0; i < tagCount; i++)
        {
            result.add(Tag.nodeFor(this, getData(), offset));

            offset += 12;
        }

        return result;
    }

    /** @return Whether an enclosing directory starts at the same position of the same data. */
    private boolean isRepeatedInAncestors()
    {
        int absOffset = data.getOffset(dirOffset);
        for (TreeNode node = getParent(); node != null; node = node.getParent())
        {
            if (node instanceof Directory)
            {
                Directory d = (Directory)node;
                if (d.data.getData() == data.getData() && d.data.getOffset(d.dirOffset) == absOffset)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
