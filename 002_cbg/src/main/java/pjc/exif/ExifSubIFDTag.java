package pjc.exif;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an EXIF sub-IFD Tag within a directory.
 */
public class ExifSubIFDTag extends Tag
{
    private String name;

    public ExifSubIFDTag(ExifNode parent, ByteArray data, int offset, String name)
    {
        super(parent, data, offset);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Object getDataValues()
    {
        return getName();
    }

    /** @return The actual sub-IFD encapsulated by the pointer in this Tag. */
    protected List createChildren()
    {
        List result = new ArrayList(1);

        result.add(new Directory(this, getData(), getValue(), name));
        return result;
    }
}
