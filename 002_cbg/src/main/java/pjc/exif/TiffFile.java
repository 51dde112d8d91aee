package pjc.exif;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Represents a TIFF file and the resulting directories and their tags.
 * </p>
 * 
 */
public class TiffFile extends ExifNode {

	/** The TIFF data. */
	private ByteArray data;

	/** The thumbnail directory. */
	private Directory thumbnailDirectory;

	public TiffFile(ExifNode parent, ByteArray data) {
		super(parent);
		this.data = data;
		String endian = data.getString(0, "MM".length());
		data.setBigEndian("MM".equalsIgnoreCase(endian));
	}

	/**
	 * Returns the data associated with this TIFF file.
	 * 
	 * @return The data associated with this TIFF file.
	 */
	public ByteArray getData() {
		return data;
	}

	/**
	 * Returns a description of this node.
	 * 
	 * @return A description of this node.
	 */
	public String toString() {
		return Util.getProperty("pjc.exif.tiff.description");
	}

	protected List createChildren() {
		List result = new ArrayList(10);

		int offset = (int) getData().getUInt(4);
		int directoryIndex = 0;
		String dirName = Util.getProperty("pjc.exif.dirname.ifd");
		Directory dir;
		// An offset read before ends the list, so a next-directory link back to an earlier directory
		// does not repeat it.
		Set offsets = new HashSet();
		while (offset > 0 && offsets.add(Integer.valueOf(offset))) {
			String fullDirName = MessageFormat.format(dirName, new String[] { directoryIndex + "" });
			dir = new Directory(this, getData(), offset, fullDirName);
			dir.setPropPrefix(fullDirName);

			if (directoryIndex == 1) {
				thumbnailDirectory = dir;
			}
			directoryIndex++;
			result.add(dir);
			offset = dir.getNextOffset();
		}

		return result;
	}
}
