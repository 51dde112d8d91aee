package pjc.exif;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Encapsulates an image file (a file containing a JPEG image, that is). It is the root of the object tree that will be
 * constructed during processing of a JPEG file; its child node is the EXIF marker of the file, if there is one.
 */
public class JpegFile extends ExifNode
{
    private String fileName;
    private ByteArray data;
    private ExifMarker exifMarker;

    public JpegFile(String fileName) throws IOException
    {
        super(null);
        this.fileName = fileName;

        File file = new File(fileName);
        int fileLen = (int)file.length();

        if (fileLen == 0)
        {
            String mesg = Util.getPropertyMessage("pjc.exif.mesg.noSuchFile", fileName);
            throw new IOException(mesg);
        }

        FileInputStream in = new FileInputStream(file);

        byte[] buff = new byte[fileLen];
        int offset = 0;

        try
        {
            while (fileLen > 0)
            {
                int readCount = in.read(buff, offset, fileLen);

                fileLen -= readCount;
                offset += readCount;
            }
        }
        finally
        {
            in.close();
        }

        data = new ByteArray(buff, 0, true);
    }

    public JpegFile getJpegFile()
    {
        return this;
    }

    /** @return The contents of the JPEG file. */
    public ByteArray getData()
    {
        return data;
    }

    /** @return The EXIF marker, if there is one in the file, or null if not. */
    public ExifMarker getExifMarker()
    {
        if (exifMarker == null)
        {
            Iterator markers = markers();

            try
            {
                while (exifMarker == null && markers.hasNext())
                {
                    Marker m = (Marker)markers.next();

                    if (m instanceof ExifMarker)
                    {
                        exifMarker = (ExifMarker)m;
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println("got " + e);
                e.printStackTrace();

                return null;
            }
        }
        return exifMarker;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String toString()
    {
        return getFileName();
    }

    /** @return A "marker iterator" that will cycle through the markers of the file, as they are encountered. */
    public Iterator markers()
    {
        return new MarkerIterator();
    }

    /**
     * Produces the list of children of this node, which holds the EXIF marker if the file has one.
     *
     * @return The newly-built list of ExifNode objects, as a List.
     */
    protected List createChildren()
    {
        List result = new ArrayList(1);

        ExifMarker m = getExifMarker();
        if (m != null)
        {
            result.add(m);
        }
        return result;
    }

    /**
     * Implements the "marker iterator", which will cycle through the markers of the file, as they are encountered.
     */
    class MarkerIterator implements Iterator
    {
        int offset = 0;
        boolean atEnd = false;

        /**
         * Checks whether we processed the last marker of the JPEG file.
         *
         * @return Whether we processed the last marker of the JPEG file
         */
        public boolean hasNext()
        {
            return !atEnd;
        }

        /**
         * Find the next JPEG file marker.
         *
         * @return the Marker object encapsulating the JPEG marker that was found.
         */
        public Object next()
        {
            if (atEnd)
            {
                throw new NoSuchElementException();
            }
            ByteArray data = getData();

            // find 0xFF 0xXX
            int i0 = data.getUByte(offset++);
            int i1 = data.getUByte(offset++);

            while (true)
            {
                if (i0 == 0xFF && i1 != 0)
                {
                    break;
                }
                i0 = i1;
                i1 = data.getUByte(offset++);
            }

            int markerCode = data.getUShort(offset - 2);

            ByteArray markerBytes;

            if (isParameterless(markerCode))
            {
                markerBytes = ByteArray.EMPTY_ARRAY;

                atEnd = markerCode == 0xFFD9;
            }
            else
            {
                int length = data.getUShort(offset);

                markerBytes = data.arrayWithOffset(offset + 2);

                offset += length;
            }

            return Marker.markerFor(JpegFile.this, markerCode, markerBytes);
        }

        /** @return "true" if the given marker has no associated parameters, false if it does. */
        boolean isParameterless(int markerCode)
        {
            if (markerCode == 0xFFD8 || markerCode == 0xFFD9 //
                    || (markerCode >= 0xFFD0 && markerCode <= 0xFFD7) || markerCode == 0xFF01)
            {
                return true;
            }

            return false;
        }

        /**
         * Removal is not supported.
         */
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
