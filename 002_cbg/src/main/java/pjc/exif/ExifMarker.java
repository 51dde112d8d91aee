/*
 * Reads the EXIF bytes of this marker as TIFF data, parsing them once on first use, and shows that
 * data's top-level nodes directly as this marker's children.
 */
package pjc.exif;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates an EXIF APP1 Marker.
 */
public class ExifMarker extends Marker
{
    private TiffFile tiff;

    protected ExifMarker(ExifNode parent, int code, ByteArray data)
    {
        super(parent, code, data);
    }

    protected List createChildren()
    {
        List result = new ArrayList(1);

        result.addAll(getTiff().getChildren());

        return result;
    }

    public TiffFile getTiff()
    {
        if (tiff == null)
        {
            // Skips the six-byte "Exif\0\0" header so that offset zero of the TIFF data is its
            // first byte.
            tiff = new TiffFile(this, getData().arrayWithOffset("Exif\0\0".length()));
        }
        return tiff;
    }
}
