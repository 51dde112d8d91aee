package pjc.exif;

/**
 * Represents an array of bytes, with a given start offset. Provides methods to get various types of field values from that array,
 * with the offset added automatically. Provides a constant denoting the empty array.
 */
public class ByteArray
{
    private byte[] data;
    private int offset;
    private boolean bigEndian;

    public static final ByteArray EMPTY_ARRAY = new ByteArray(new byte[0], 0);

    public ByteArray(byte[] data, int offset, boolean bigEndian)
    {
        this.data = data;
        this.offset = offset;
        this.bigEndian = bigEndian;
    }

    public ByteArray(byte[] data, int offset)
    {
        this(data, offset, true);
    }

    /**
     * Produces a new ByteArray denoting the same underlying array, with the offset "moved forward" by the specified amount.
     *
     * @param newOffset The offset by which the old offset is incremented to produce the new offset.
     * @return The ByteArray.
     */
    public ByteArray arrayWithOffset(int newOffset)
    {
        return new ByteArray(data, offset + newOffset, bigEndian);
    }

    /**
     * Sets the endianness of this array.
     *
     * @param bigEndian Whether the array is to be interpreted as big-endian or not.
     */
    public void setBigEndian(boolean bigEndian)
    {
        this.bigEndian = bigEndian;
    }

    /** @return The underlying byte array */
    public byte[] getData()
    {
        return data;
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The actual offset into the underlying array, given the specified field offset.
     */
    public int getOffset(int fieldOffset)
    {
        return offset + fieldOffset;
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The unsigned byte at the given field offset, as a short.
     */
    public short getUByte(int fieldOffset)
    {
        short result = data[getOffset(fieldOffset)];
        if (result < 0)
        {
            return (short)(result + 256);
        }
        return result;
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The signed byte at the given field offset.
     */
    public byte getByte(int fieldOffset)
    {
        return data[getOffset(fieldOffset)];
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The unsigned short at the given offset, with endianness made explicit.
     */
    public int getUShort(int fieldOffset)
    {
        if (bigEndian)
        {
            return (getUByte(fieldOffset) << 8) | getUByte(fieldOffset + 1);
        }
        return (getUByte(fieldOffset + 1) << 8) | getUByte(fieldOffset);
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The signed short at the given offset, with endianness made explicit.
     */
    public short getShort(int fieldOffset)
    {
        return (short)getUShort(fieldOffset);
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The unsigned int at the given offset, with endianness made explicit.
     */
    public long getUInt(int fieldOffset)
    {
        if (bigEndian)
        {
            return getBigEndianInt(fieldOffset) & 0xFFFFFFFFL;
        }
        else
        {
            return ((long)getUByte(fieldOffset + 3) << 24) | (getUByte(fieldOffset + 2) << 16) | (getUByte(fieldOffset + 1) << 8)
                    | getUByte(fieldOffset);
        }
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The signed int at the given offset, with endianness made explicit.
     */
    public int getInt(int fieldOffset)
    {
        return (int)getUInt(fieldOffset);
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The float at the given offset, read as big-endian.
     */
    public float getFloat(int fieldOffset)
    {
        int bits = getBigEndianInt(fieldOffset);

        return Float.intBitsToFloat(bits);
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return The double at the given offset, read as big-endian.
     */
    public double getDouble(int fieldOffset)
    {
        long bits = ((long)getBigEndianInt(fieldOffset)) << 32;
        bits |= getBigEndianInt(fieldOffset + 4) & 0xFFFFFFFFL;

        return Double.longBitsToDouble(bits);
    }

    /**
     * Returns the string at the specified offset, of the specified length.
     *
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @param length The number of bytes to read.
     * @return The string, cut at the first null character.
     */
    public String getString(int fieldOffset, int length)
    {
        String result = new String(getData(), getOffset(fieldOffset), length);

        int nullIndex = result.indexOf(0);
        if (nullIndex >= 0)
        {
            return result.substring(0, nullIndex);
        }
        return result;
    }

    /**
     * @param fieldOffset The offset of the field, relative to this array's offset.
     * @return A big-endian int.
     */
    int getBigEndianInt(int fieldOffset)
    {
        return (getUByte(fieldOffset) << 24) | (getUByte(fieldOffset + 1) << 16) | (getUByte(fieldOffset + 2) << 8)
                | getUByte(fieldOffset + 3);
    }
}
