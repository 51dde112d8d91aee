package pjc.exif;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * <p>
 * Represents an Exif Tag.
 * </p>
 * 
 */
public class Tag extends ExifNode {

	// / Class behavior
	public static ExifNode nodeFor(ExifNode parent, ByteArray data, int offset) {
		Tag tag = new Tag(parent, data, offset);
		ExifNode result;
		switch (tag.getCode()) {
		case 0x8769:
			result = new ExifSubIFDTag(parent, data, offset, Util.getProperty("pjc.exif.dirname.subIfd"));
			break;
		case 0xa005:
			result = new ExifSubIFDTag(parent, data, offset, Util.getProperty("pjc.exif.dirname.interopIfd"));
			break;
		case 0x927c:
			result = MakerNoteTag.makerNoteTagFor(parent, data, offset);
			break;
		default:
			result = tag;
		}

		List dirs = result.getChildren();
		if (dirs.size() == 1) {
			result = (ExifNode) dirs.get(0);
		}

		return result;
	}

	// / Instance variables

	/** The data associated with this tag. */
	private ByteArray data;

	/** The offset of this tag's data within a TIFF file. */
	private int offset;

	/** Map of (code value, description). */
	private Map map;

	/** Whether to force the field to be outputted as a string. */
	private Boolean forceString;

	/**
	 * The hex code for this tag: this tag uniquely identifies this tag type.
	 */
	private String hexCode;

	/** The name of this tag. */
	private String name;

	/** The way to display numberic data of this tag. */
	Integer displayType;
	/** Named display types. */
	final static Map displayTypes;
	/** The default display type. */
	final static Integer DEFAULT_DISPLAY_TYPE = new Integer(0);
	static {
		Map types = new HashMap(10);
		types.put("default", new Integer(0));
		types.put("float", new Integer(1));
		types.put("1/x", new Integer(2));
		displayTypes = Collections.unmodifiableMap(types);
	}

	// / Static variables
	/** Read only, empty map. */
	private static final Map EMPTY_MAP;
	/** Read only, empty list. */
	private static final List EMPTY_LIST;
	static {
		EMPTY_MAP = Collections.unmodifiableMap(new HashMap(1));
		EMPTY_LIST = Collections.unmodifiableList(new ArrayList(0));
	}

	/** Mapping of formats to their length in bytes. */
	private static final int[] FORMAT_LENS = { 1, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

	// / Object behavior methods

	/**
	 * Creates a tag and initializes it from the parameters.
	 * 
	 * @param parent
	 *            The preceding <code>ExifNode</code> <b>must not be null</b>.
	 * @param data
	 *            The data for this tag <b>not be null</b>.
	 * @param offset
	 *            The offset where this tag "starts."
	 */
	public Tag(ExifNode parent, ByteArray data, int offset) {
		super(parent);
		initialize(data, offset);
	}

	/**
	 * Reinitializes this tag.
	 * 
	 * @param data
	 *            The data for this tag <b>not be null</b>.
	 * @param offset
	 *            The offset where this tag "starts."
	 */
	protected void initialize(ByteArray data, int offset) {
		setData(data);
		setOffset(offset);
	}

	/**
	 * Sets the data for this tag.
	 * 
	 * @param data
	 *            The data this tag is based on. <b>From parent to up</b>.
	 */
	public void setData(ByteArray data) {
		this.data = data;
	}

	/**
	 * Returns the data for this tag.
	 * 
	 * @return The tag's data. <b>From parent to up</b>.
	 */
	public ByteArray getData() {
		return data;
	}

	/**
	 * Sets the offset of this tag's data.
	 * 
	 * @param offset
	 *            This tag's offset.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Returns the offset of this tag's data.
	 * 
	 * @return The offset of this tag's data.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Returns the parent as a directory (this method is used so the parent can
	 * be interpreted as a directory without a cast).
	 * 
	 * @return The parent as a directory.
	 */
	public Directory getParentDirectory() {
		return (Directory) getParent();
	}

	/**
	 * Returns the tag with the specified code {<b>Implementation Note:</b> If
	 * this tag's code matches <var>code</var>, <b>return it</b>}.
	 * 
	 * @param code
	 *            The code to match.
	 * @return If this tag's code matches <var>code</var> returns itself,
	 *         otherwise <code>null</code>.
	 */
	public Tag tagWithCode(int code) {
		return (getCode() == code) ? this : null;
	}

	/**
	 * Returns the offset of this tag's field at the parameter's position. The
	 * <var>fieldOffset</var> parameter is similar to the offset macros for C
	 * posix structures, except everything is in terms of bytes (hey, it's Java
	 * - what do you expect?). Versus TIFF directories which start with exif
	 * entries, then location data. <b>Produced offset is relative to this tag's
	 * offset within the data</b>. An entry is consisted of:
	 * <ul>
	 * <li><b>code:</b> (<code>USHORT</code>): This tag's code (same as returned by
	 * <code>{@link #getCode}</code>).
	 * <li><b>format:</b> (<code>USHORT</code>): This tag's format (same as the
	 * value returned by <code>{@link #getFormat}</code>).
	 * <li><b>dataCount:</b> (<code>UINT</code>): This tag's data count (same as
	 * the value returned by <code>{@link #getDataCount}</code>).
	 * <li><b>data or pointer to data:</b> (<code>UINT</code>): A <b>pointer</b> to
	 * this tag's data if the number data items * <code>byteCountForFormat</code>
	 * is greater then <code>4</code>, <b>or</b> the data itself (same as the
	 * value returned by <code>{@link #getValue}</code>.
	 * </ul>
	 * 
	 * @param fieldOffset
	 *            The offset of the desired field.
	 * @return The desired offset.
	 */
	public int getOffset(int fieldOffset) {
		return getOffset() + fieldOffset;
	}

	/**
	 * Returns this tag's code.
	 * 
	 * @return This tag's code. This tag uniquely identifies this tag type.
	 */
	public int getCode() {
		return getData().getUShort(getOffset(0));
	}

	/**
	 * Returns this tag's format.
	 * 
	 * @return This tag's format. This is one of the following:
	 *         <ol start=1>
	 *         <li>Unsigned byte.
	 *         <li>ASCII.
	 *         <li>Unsigned Short.
	 *         <li>Unsigned Long.
	 *         <li>Unsigned Rational.
	 *         <li>Signed byte.
	 *         <li>Undefined (read as unsigned byte).
	 *         <li>Signed Short.
	 *         <li>Signed Long.
	 *         <li>Signed Rational.
	 *         <li>Float.
	 *         <li>Double.
	 *         </ol>
	 */
	public int getFormat() {
		return getData().getUShort(getOffset(2));
	}

	/**
	 * Returns this tag's number of pieces of data.
	 * 
	 * @return This tag's number of dataItems of data of type indicated by
	 *         <code>{@link #getFormat}</code>.
	 */
	public int getDataCount() {
		return getData().getInt(getOffset(4));
	}

	/**
	 * Returns either the actual value or pointer to this tag's data. The value
	 * is actual if <code>(getDataCount() * byteCountForFormat(getFormat()))
	 * &lt;= 4</code>, otherwise this value is a pointer to the data.
	 * 
	 * @return Either the actual value or pointer to this tag's data.
	 */
	public int getValue() {
		return getData().getInt(getOffset(8));
	}

	/**
	 * Returns this tag's actual data values. The format of this tag's data
	 * values is specified by the result of <code>{@link #getFormat}</code>.
	 * 
	 * @return If this tag has a single value, then this method returns it.
	 *         Otherwise, a list of values.
	 */
	public Object getDataValues() {
		int format = getFormat();
		int dataCount = getDataCount();
		int formatByteCount = byteCountForFormat(format);
		long totalByteCount = (long) dataCount * formatByteCount;
		int dataOffset;
		if (totalByteCount > 4) {
			dataOffset = getValue();
		} else {
			dataOffset = getOffset(8);
		}

		Object result;
		// Check for single values
		if (dataCount > 1 || format == 2) {
			// Or the format *should* be string
			if (getForceString())
				format = 2;
			if (format == 2) {
				result = getData().getString(dataOffset, dataCount);
			} else {
				List list = new ArrayList();
				for (int i = 0; i < dataCount; i++) {
					list.add(getDataValue(dataOffset, format));
					dataOffset += formatByteCount;
				}
				result = list;
			}
		} else {
			result = getDataValue(dataOffset, format);
			// Only non-lists can be maped
			if (result instanceof Number) {
				Map map = getMap();
				if (map != EMPTY_MAP) {
					Object key;
					if (result instanceof Integer)
						key = result;
					else
						key = new Integer(((Number) result).intValue());
					Object newResult = map.get(key);
					if (newResult != null) {
						result = newResult;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns this tag's value mapping. A mapping is an <code>integer</code> to
	 * string table that gives a string value for an integer. Only single
	 * values are mapped: lists are left as they are.
	 * 
	 * @return This tag's value mapping, or an empty map if none is defined.
	 */
	public Map getMap() {
		if (map == null) {
			initMap();
		}
		return map;
	}

	/**
	 * Constructs this tag's child nodes. By default, this method returns an
	 * empty child list.
	 * 
	 * @return A list of child nodes. Children must have this tag as their
	 *         parent.
	 */
	protected List createChildren() {
		return EMPTY_LIST;
	}

	/**
	 * Returns the hex code for this tag: this tag uniquely identifies this tag
	 * type.
	 * 
	 * @return the hex code for this tag: this tag uniquely identifies this tag
	 *         type.
	 */
	public String getHexCode() {
		if (hexCode == null) {
			hexCode = Util.toHex4String(getCode());
		}
		return hexCode;
	}

	/**
	 * Returns the name of this tag (for example: &quot;Image Width&quot;).
	 * 
	 * @return The name of this tag.
	 */
	public String getName() {
		if (name == null) {
			String mesg = getTagIndexedProperty("description");
			name = MessageFormat.format(mesg, getHexCode());
		}
		return name;
	}

	/**
	 * Returns whether this tag should always be outputted as a string.
	 * 
	 * @return <code>true</code> if the tag's value should always be outputted
	 *         as a string.
	 */
	public boolean getForceString() {
		if (forceString == null) {
			forceString = new Boolean(getTagIndexedProperty("forceString") != null);
		}
		return forceString.booleanValue();
	}

	/**
	 * Returns a string representation for this tag, formatted from this tag's
	 * name and its trimmed display value.
	 * 
	 * @return A string representation for this tag.
	 */
	public String toString() {
		return Util.getPropertyMessage("pjc.exif.mesg.tagStringValue", new Object[] { getName(), getDisplayValue().trim() });
	}

	/**
	 * Returns an formatted String representation for the data of this tag.
	 * 
	 * @return The tags data value(s) formated into the appropriat type of
	 *         <code>String</code>. If the data is a list, the result is a
	 *         bracket delimited list of display values.
	 * @see #convertToDisplayType
	 **/
	public String getDisplayValue() {
		int displayType = getDisplayType();
		Object vals = getDataValues();
		if (vals instanceof List) {
			List l = (List) vals;
			ListIterator it = l.listIterator();
			while (it.hasNext()) {
				it.set(convertToDisplayType(it.next(), displayType));
			}
			return l.toString();
		} else {
			return convertToDisplayType(vals, displayType).toString();
		}
	}

	/**
	 * Converts the <var>val</var> to an appropriat representation according
	 * to <var>displayType</var>. Basically, if <var>val</var> is a number, then:
	 * <ul>
	 * <li><var>displayType</var> = <code>0</code> => no conversion. Useful
	 * when the display type isn't specified.
	 * <li><var>displayType</var> = <code>1</code> => floating point
	 * representation.
	 * <li><var>displayType</var> = <code>2</code> => <code>String</code>
	 * representation of the ratio <code>1 / (<var>val</var>)</code>.
	 * </ul>
	 * 
	 * @param val
	 *            The value to convert.
	 * @param displayType
	 *            The manner in which the number should be represented.
	 * @return The converted value.
	 **/
	Object convertToDisplayType(Object val, int displayType) {
		Object result = val;
		if (val instanceof Number) {
			Number num = (Number) val;
			switch (displayType) {
			case 1:
				result = new Double(num.doubleValue());
				break;
			case 2:
				result = "1/" + (1.0 / num.doubleValue());
			}
		}
		return result;
	}

	/** Returns the type of display for this element. */
	int getDisplayType() {
		if (displayType == null) {
			displayType = (Integer) displayTypes.get(getTagIndexedProperty("displayType"));
			if (displayType == null) {
				displayType = DEFAULT_DISPLAY_TYPE;
			}
		}
		return displayType.intValue();
	}

	/// Helper methods

	/**
	 * Returns the actual obejct stored at <var>dataOffset</var> with format
	 * <var>format</var>.
	 * 
	 * @param dataOffset
	 *            The offset in the tiff file data for the desired data item.
	 * @param format
	 *            The format the item is stored in.
	 * @return The desired value or null if it isn't found.
	 */
	Object getDataValue(int dataOffset, int format) {
		switch (format) {
		case 0:
			return null;
		case 1:
		case 7:
			return new Short(getData().getUByte(dataOffset));
		case 2:
			return new Character((char) getData().getUByte(dataOffset));
		case 3:
			return new Integer(getData().getUShort(dataOffset));
		case 4:
			return new Long(getData().getUInt(dataOffset));
		case 5: {
			long num = getData().getUInt(dataOffset);
			long den = getData().getUInt(dataOffset + 4);
			return new Rational(num, den);
		}
		case 6:
			return new Byte(getData().getByte(dataOffset));
		case 8:
			return new Short(getData().getShort(dataOffset));
		case 9:
			return new Integer(getData().getInt(dataOffset));
		case 10: {
			int num = getData().getInt(dataOffset);
			int den = getData().getInt(dataOffset + 4);
			return new Rational(num, den);
		}
		case 11:
			return new Float(getData().getFloat(dataOffset));
		case 12:
			return new Double(getData().getDouble(dataOffset));
		default:
			return null;
		}
	}

	/** Initializes the map for this tag. */
	void initMap() {
		String mapLenStr = getTagIndexedProperty("mapLen");
		if (mapLenStr != null) {
			int mapLen = new Integer(mapLenStr).intValue();
			// Sized so the map doesn't need to grow
			map = new HashMap(mapLen * 4 / 3 + 2);
			for (int i = 1; i <= mapLen; i++) {
				// <key>, <value>
				String key = getTagIndexedProperty("mapKey." + i);
				String val = getTagIndexedProperty("mapVal." + i);
				if (key != null && val != null) {
					map.put(new Integer(key), val);
				}
			}
		} else {
			map = EMPTY_MAP;
		}
	}

	/**
	 * Returns the number of bytes associated with a format.
	 * 
	 * @param format
	 *            A format listed in <code>{@link #getFormat}</code>.
	 * @return The number of bytes associated with a format.
	 */
	int byteCountForFormat(int format) {
		if (format < 0 || format >= FORMAT_LENS.length)
			return 1;
		return FORMAT_LENS[format];
	}

	/**
	 * Returns an indexed property based on the cell this tag represents.
	 * Indexing goes from the most specific to the least: the key is built from
	 * <code>pjc.exif.tag</code>, this tag's hex code and the parent
	 * directory's property prefix, and the last dotted part of the middle is
	 * dropped until a value is found, ending with
	 * <code>pjc.exif.tag.&lt;key&gt;</code>.
	 * 
	 * @param key
	 *            The property base (refined by the above indexing scheme).
	 * @return The value associated with the most specific indexing scheme.
	 */
	String getTagIndexedProperty(String key) {
		return getTagProperty(key, true);
	}

	/**
	 * Returns the most specific <var>key</var> indexed as specified in
	 * <code>{@link #getTagIndexedProperty}</code>. If <code>useIndex</code> is
	 * false, this tag's hex code is left out of the lookup.
	 */
	String getTagProperty(String key, boolean useIndex) {

		// <base>.<hexCode>.<propPrefix>.<key>
		String keyStart = "pjc.exif.tag";
		Directory d = getParentDirectory();
		String keyMiddle = Util.join(".", useIndex ? getHexCode() : null, d.getPropPrefix());
		return Util.getPathProperty(keyStart, keyMiddle, key);
	}
}
