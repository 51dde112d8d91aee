package pjc.exif;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents maker note data, which is made accessible through a property file.
 */
public class MakerNoteTag extends Tag
{
    private String make;
    private String model;

    /**
     * Get the value of a property.
     *
     * @return The object returned by the getProperty call of Util class for the corresponding makerNote property key.
     * @param make the make or the device used to produce the jpegfile whose property lookup will be made.
     * @param model the model of the device which was used to produce the jpegfile whose propery lookup will be made.
     * @param key the key of the property for the jpegfile normalized make.model whose value will be searched for.
     */
    public static String getProperty(String make, String model, String key)
    {
        return Util.getPathProperty("pjc.exif.makernote", make + "." + model, key);
    }

    public static MakerNoteTag makerNoteTagFor(ExifNode parent, ByteArray data, int offset)
    {
        JpegFile root = (parent.getJpegFile());

        Tag makeTag = root.tagWithCode(0x0010F);

        String make;
        if (makeTag != null)
        {
            make = Util.normalize(makeTag.getDisplayValue());
        }
        else
        {
            make = null;
        }

        Tag modelTag = root.tagWithCode(0x0110);

        String model;
        if (modelTag != null)
        {
            model = Util.normalize(modelTag.getDisplayValue());
        }
        else
        {
            model = null;
        }

        String handlerClassName = getProperty(make, model, "handler");

        MakerNoteTag result = null;

        if (handlerClassName != null)
        {
            Class cls;
            try
            {
                cls = Class.forName(handlerClassName);
            }
            catch (ClassNotFoundException e)
            {
                String mesg = Util.getPropertyMessage("pjc.exif.mesg.noMNHandlerClass", handlerClassName);

                System.err.println(mesg);

                cls = null;
            }

            if (cls != null)
            {
                try
                {
                    result = (MakerNoteTag)cls.newInstance();
                }
                catch (Exception e)
                {
                    String mesg = Util.getPropertyMessage("pjc.exif.mesg.noMNHandlerInstance", handlerClassName);

                    System.err.println(mesg);
                }
            }
        }

        if (result == null)
        {
            result = new MakerNoteTag();
        }

        result.initialize(parent, data, offset, make, model);

        return result;
    }

    public MakerNoteTag()
    {
        super(null, null, 0);
    }

    protected void initialize(ExifNode parent, ByteArray data, int offset, String make, String model)
    {
        setParent(parent);
        super.initialize(data, offset);
        this.make = make;
        this.model = model;
    }

    public String getDisplayValue()
    {
        int ifdOffset = getIFDOffset();
        if (ifdOffset >= 0)
        {
            // it's an IFD
            if (ifdOffset == 0)
            {
                return "";
            }
            return getData().getString(getValue(), ifdOffset);
        }
        // plain bytes: show the first few values
        List l = (List)getDataValues();
        l = l.subList(0, Math.min(10, l.size()));
        l.add("...");
        return l.toString();
    }

    protected List createChildren()
    {
        int ifdOffset = getIFDOffset();
        List result = new ArrayList(1);
        if (ifdOffset >= 0)
        {
            Directory d = new Directory(this, getData(), getValue() + ifdOffset, Util.getProperty("pjc.exif.dirname.makernoteIfd"));

            // we do this because the IFD data will contain tag indices only - need make/model as well to get readable name
            d.setPropPrefix(make + "." + model);
            result.add(d);
        }

        return result;
    }

    int getIFDOffset()
    {
        // return offset of IFD (if format is IFD) or negative if format is plain bytes
        String dirOffsetStr = getProperty(make, model, "dirOffset");

        if (dirOffsetStr != null && dirOffsetStr.length() > 0)
        {
            return new Integer(dirOffsetStr).intValue();
        }
        return -1;
    }
}
