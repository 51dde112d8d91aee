package pjc.exif;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an arbitrary marker - you may need a subclass if you want to have more than just the bytes represented (for example a
 * subclass may represent the bytes as TIFF data).
 */
public class Marker extends ExifNode
{
    private int code;
    private ByteArray data;

    // make a marker based on the category of marker that applies
    static Marker markerFor(ExifNode parent, int code, ByteArray data)
    {
        if (code == 0xFFE1)
        {
            return new ExifMarker(parent, code, data);
        }

        return new Marker(parent, code, data);
    }

    protected Marker(ExifNode parent, int code, ByteArray data)
    {
        super(parent);
        this.code = code;
        this.data = data;
    }

    public int getCode()
    {
        return code;
    }

    public ByteArray getData()
    {
        return data;
    }

    public String toString()
    {
        String propKey = propertyTag();
        String markerName = Util.getProperty(propKey);

        if (markerName == null)
        {
            return Util.getPropertyMessage("pjc.exif.marker.description", Util.toHex4String(getCode()));
        }
        return markerName;
    }

    protected String propertyTag()
    {
        return "pjc.exif.marker." + Util.toHex4String(getCode()) + "." + "description";
    }

    protected List createChildren()
    {
        return new ArrayList(0);
    }
}
