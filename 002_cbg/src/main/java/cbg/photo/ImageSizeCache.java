/*
 * Process-wide singleton that remembers the pixel size of each image path, so repeated page
 * generation reads each file only once.
 */
package cbg.photo;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import org.devlib.schmidt.imageinfo.ImageInfo;

public class ImageSizeCache {
  protected static ImageSizeCache soleInstance = new ImageSizeCache();
  /**
   * Keys are paths exactly as callers pass them, so two spellings of one file get separate
   * entries; nothing is ever removed.
   */
  protected Map cache; //<String,Dimension>

  private ImageSizeCache() {
    this.cache = new HashMap();
  }

  public Dimension open(final String filename) {
    // try the in-memory cache
    Dimension dim = (Dimension) this.cache.get(filename);
    if (dim == null) {
      // not cached yet: load the image to read its size
      ImageInfo m = CBGImage.load(Files.newFile(filename));
      dim = new Dimension(m.getWidth(), m.getHeight());
      this.cache.put(filename, dim);
      return dim;
    }
    return dim;
  }

  public static ImageSizeCache soleInstance() {
    return soleInstance;
  }
}
