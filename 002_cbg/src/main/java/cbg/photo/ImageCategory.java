/*
 * Describes one image size a gallery offers (a type name, short and long labels, and a width,
 * height and quality, all held as strings) and derives from it the names of a photo's HTML page
 * and scaled file. The type name IMAGE stands for the unscaled original, so its image name is the
 * photo's filename and its page name only adds .html. Other methods use the photo's directory to
 * decide whether a scaled copy must be regenerated, and to report the copy's pixel size, byte size
 * and image type.
 */
package cbg.photo;

import java.awt.Dimension;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageCategory implements Cloneable {
  protected String typeName;
  protected String label;
  protected String longLabel;
  protected String width;
  protected String height;
  protected String quality;

  public ImageCategory(final String typeName, final String label, final String longLabel, String w,
      String h, final String quality) {
    super();

    this.typeName = typeName;
    this.label = label;
    this.longLabel = longLabel;
    this.width = w;
    this.height = h;
    this.quality = quality;
  }

  public ImageCategory(final String typeName, final String label, final String longLabel) {
    this(typeName, label, longLabel, "0", "0", "75"); // without a size, the size defaults to 0x0
                                                      // and the quality to 75
  }

  public ImageCategory(final String typeName, final String label, final String longLabel,
      final String width, final String height) {
    this(typeName, label, longLabel, width, height, "75"); // quality defaults to 75
  }

  /**
   * Every field is an immutable String, so the shallow copy made by Object.clone shares nothing
   * that could change.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // impossible
      return null;
    }
  }

  public String label(final boolean showLong) {
    return showLong ? longLabel : label;
  }

  // This has the potential to conflict with a filename, since it
  // doesn't
  // specify the album name. Will deal with that if it arises; simply
  // deal
  // with it manually in the meantime (by changing the filename).
  public String pageFilename(final String filename) {
    // IMAGE pages are named filename.html; any other type, say SMALL, turns a.jpg into
    // a.jpg.small.html.
    if (this.typeName.equals("IMAGE")) {
      return filename + ".html";
    }
    else {
      return filename + "." + this.typeName.toLowerCase() + ".html";
    }
  }

  public String geometry() {
    // This is the requested size, such as 640x480, not the real size of a scaled file; dimensions
    // reads that from disk.
    return this.width + "x" + this.height;
  }

  public String toString() {
    return this.typeName + " " + this.geometry();
  }

  public String imageFilename(final Photo photo) {
    if (this.typeName.equals("IMAGE")) {
      return photo.filename;
    }

    // scaled images are named <base>_<geometry>.<extension>
    Pattern re = RES.file;
    Matcher matcher = re.matcher(photo.filename);

    // lookingAt anchors the match at the start without requiring it to reach the end; if group 1
    // is dsc01 and group 2 is jpg, a 640x480 category yields dsc01_640x480.jpg. A name the pattern
    // rejects raises an exception instead of falling back to the original.
    if (matcher.lookingAt()) {
      return matcher.group(1) + "_" + this.geometry() + "." + matcher.group(2);
    }

    throw new RuntimeException("weird file: " + photo.filename);
  }

  public boolean requireScaling(final Photo photo, final String newFilename) {
    final String newLocation = photo.directory + "/" + newFilename;
    String existingScaled = Files.newFileExists(newLocation) ? newLocation : null;
    if (existingScaled == null) {
      return true;
    }
    else if (Files.lastModified(photo.filePath()) > Files.lastModified(existingScaled)) {
      return true;
    }
    return false;
  }

  public String dimensions(final Photo photo) {
    // Sizes come from the shared cache keyed by the full path, so each file is opened at most once
    // per process.
    Dimension dim = ImageSizeCache.soleInstance().open(photo.directory + "/" + this.imageFilename(photo));
    return "" + dim.width + "x" + dim.height;
  }

  public String filesize(final Photo photo) {
    File file = Files.newFile(photo.directory + "/" + this.imageFilename(photo));
    long byteSize = Files.length(file);
    // Integer division truncates: 1023 gives 1023 bytes and 1536 gives 1 KB.
    if (byteSize < 1024L) {
      return "" + byteSize + " bytes";
    }
    else {
      return "" + (byteSize / 1024L) + " KB";
    }
  }

  public String imageType(final String filename) {
    Matcher matcher = RES.file.matcher(filename);
    matcher.lookingAt();
    String ext = matcher.group(2);

    // Extension patterns are tried in the order JPEG, GIF, PNG; the first that matches at the
    // start of the extension wins.
    if (RES.jpg.matcher(ext).lookingAt()) {
      return "JPEG image";
    }

    if (RES.gif.matcher(ext).lookingAt()) {
      return "GIF image";
    }

    if (RES.png.matcher(ext).lookingAt()) {
      return "PNG image";
    }

    return "UNKNOWN image";
  }

}
