/*
 * Holds one image file's path, its file date and the metadata fields read for it, and writes its
 * HTML pages. The constructor stores the path, builds a comparator from the sort_photos_by option,
 * and then reads the file date, so sorting, dayOfYear and getDate all depend on that construction.
 * For each configured image category, sizePossible decides whether a page is written, and it
 * caches positive answers. The breadcrumb and link methods and createImages read the parent Album,
 * which must be set before they are called.
 */
package cbg.photo;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Represents a single photo in memory.
 */
public class Photo implements Comparable, IMeta {  
  
  protected String filename;
  protected String directory;
  protected Config config;
  protected Comparator sorter;
  protected String title;
  /**
   * Keys are field names and values are Strings; setField writes them, and getField turns a
   * missing key into "".
   */
  protected Map     fields;           // holds anything parsed from the metadata
  /**
   * Holds each field name once, in the order setField first saw it.
   */
  protected List    fieldOrder;       // implied ordering from XML, if any
  
  // For creating links to next and prev
  
  protected Photo prevPhoto;
  protected Photo nextPhoto;
  protected Album parent;
  /**
   * Maps category type names to TRUE once an image is known to be big enough for them; false
   * answers are never stored, so they are checked again on every call.
   */
  protected Map   sizePossible;
  protected CalendarJ calendar;       // the date of this photo's file
  /**
   * Stays -1 until a registry sets it; an existing page's modification time is never below -1, so
   * isHtmlDirty reports clean until then.
   */
  protected long metaTimestamp = -1;

  public Photo(String filename, String directory, Config config) {
    this.filename = filename;
    this.directory = directory;
    this.config = config;
    
    title  = "";
    fields = new HashMap();
    fieldOrder = new ArrayList();
    sizePossible = new HashMap();
    // Pre-marks the "IMAGE" category as possible, so sizePossible answers true for it without
    // opening the file.
    sizePossible.put("IMAGE", Boolean.TRUE);
    
    // The comparator is built once here, so later changes to the sort option do not reach this
    // photo.
    createSorter();
    
    // Must come after directory and filename are assigned, because filePath is built from them.
    addDatestamp();
  }

  /** Sets the calendar from the date of the photo's file
   */

  public void addDatestamp() {
    this.calendar = Files.dateFor(filePath());
  }

  public String filePath() {
    // Example: directory "pics" and filename "a.jpg" give "pics/a.jpg".
    return directory + "/" + filename;
  }
  
  /** Generates the actual .html page describing this image
   */
    
  public void outputYearHtml(Photo prev, Photo next, YearAlbum album) {
    for (Iterator iter = config.imageCategories.iterator(); iter.hasNext();) {
      ImageCategory imageCategory = (ImageCategory)iter.next();

      // A category the image is too small for gets no page.
      if (! sizePossible(imageCategory))
        continue;
      
      // The "c" prefix keeps year-view page names apart from the names outputHtml writes for the
      // same category.
      String newFilename = "c" + imageCategory.pageFilename(filename);

      YearImageTemplate imageTemplate = (YearImageTemplate)HTMLTemplate.get(config, YearImageTemplate.class);

      BufferedWriter file = null;
      try {
        file = new BufferedWriter(
                 Files.fileWriterOn(directory + "/" + newFilename));

        file.write(imageTemplate.pageHeader(this, prev, next, album));
        file.write(imageTemplate.image(this, imageCategory, prev, next, album));
        file.write(imageTemplate.pageFooter());
      } catch (IOException ioe) {
        // A write failure is printed and the loop moves on to the next category.
        ioe.printStackTrace();
      } finally {
        // Closing in finally releases the writer even when a template call throws.
        try {
          if (file != null)
            file.close();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
  }
  
  public void setField(String name, String value) {
    // A repeated name overwrites the value but keeps its first position in fieldOrder.
    if (! fields.containsKey(name))
      fieldOrder.add(name);

    fields.put(name, value);
  }
  
  public boolean sizePossible(ImageCategory imageCategory) {
    if (sizePossible.get(imageCategory.typeName) != null)
      return true;

    // Category dimensions are Strings, so a non-numeric one throws NumberFormatException here.
    int tWidth = Integer.parseInt(imageCategory.width);
    int tHeight = Integer.parseInt(imageCategory.height);
    Dimension dim = ImageSizeCache.soleInstance().open(filePath());
    int width = dim.width;
    int height = dim.height;

    // -1 marks a size that could not be read, and such an image gets no extra category page.
    if (width == -1 || height == -1) 
      return false;

    // A category is possible when the image is larger than its target in either direction: 800x600
    // or 800x400 against 640x480 gives true, and 320x240 gives false.
    if (width > tWidth || height > tHeight) {
      sizePossible.put(imageCategory.typeName, Boolean.TRUE);
    
      return true;
    } else 
      return false;
  }
  
  public boolean isHtmlDirty() {
    // Only the first category's page is checked.
    ImageCategory imageCategory = (ImageCategory)config.imageCategories.get(0);
    String newFilename = imageCategory.pageFilename(filename);
    
    File html = Files.toAbsolute(directory + "/" + newFilename);
    
    // A page counts as dirty only if it exists and is older than the metadata timestamp; a missing
    // page counts as clean.
    if (html.exists() && html.lastModified() < getMetadataTimestamp()) {
      return true;
    } else {  
      return false;
    }
  }
  
  /** Generates the actual .html page describing this image
   */
    
  public void outputHtml() {
    for (Iterator iter = config.imageCategories.iterator(); iter.hasNext();) {
      ImageCategory imageCategory = (ImageCategory)iter.next();

      if (! sizePossible(imageCategory))
        continue;
      
      // Unlike outputYearHtml, there is no "c" prefix, so these are the plain per-category pages.
      String newFilename = imageCategory.pageFilename(filename);

      ImageTemplate imageTemplate = (ImageTemplate)HTMLTemplate.get(config, ImageTemplate.class);

      BufferedWriter file = null;
      try {
        file = new BufferedWriter(
                 Files.fileWriterOn(directory + "/" + newFilename));

        file.write(imageTemplate.pageHeader(this));
        file.write(imageTemplate.image(this, imageCategory));
        file.write(imageTemplate.pageFooter());
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } finally {
        try {
          if (file != null)
            file.close();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
  }
  
  /** Return the string value of a field or "" if it is null
   */
  
  public String getField(String name) {
    String value = (String)fields.get(name);
    // Callers never get null: a missing field reads as "".
    return value == null ? "" : value;
  }
  
  /** Gets the href to the index page for this Photo
   */
  
  public String albumLink() {
    // The -1 argument is passed through as given; an empty link becomes "./", so the href points
    // at the current directory.
    String link = parent.indexFileLink(-1);
    if (link.length() == 0)
      link = "./";
    
    return link;
  }

  public int dayOfYear() {
    // Reads the file date captured by addDatestamp in the constructor.
    return calendar.get(Calendar.DAY_OF_YEAR);
  }
  
  public String tree() {
    String tree = parent.treeFileLink();
    // Builds a breadcrumb of file link, album link and title, separated by " :: ".
    tree += " :: " + parent.treeLink(0);
    tree += " :: " + title();

    return tree; 
  }
  
  public String toString() {
    return filename;
  }
  
  public String treeYear(YearAlbum album) {
    String tree = parent.treeFileLink();
    tree += " :: <a href=\"" + parent.toTop() + "\">.</a>";
    tree += album.tree(true, this);
    // The last crumb is the file name, not title().
    tree += " :: " + filename;

    return tree;
  }
  
  public String title() {
    // A title field set to "" is returned as it is; only a missing field falls back to the file
    // name.
    if (fields.get("title") != null)
      return (String)fields.get("title");
    else
      return filename;
  }
  
  public Date getDate() {
    return calendar.getTime();
  }
  
  public String titleYear() {
    // Produces the year, two spaces, the month and the day, then " - " and the title.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy  MMM d");
    
    return dateFormat.format(calendar.getTime()) + " - " + title();
  }
  
  /** Smart-ish way to figure out what we should sort photos
   *  by. If it's not smart enough you'll have to add a case
   *  here. 
   */
  
  public void createSorter() {
    String sortBy = config.getOption("sort_photos_by");
    // A final local is needed so the anonymous comparators can capture it, and Point gives a
    // mutable int holder; x holds the sign, 1 or -1, that multiplies every comparison.
    final Point descending = new Point(0,0);
    // -1 when the option starts with "reverse", which is then removed with its trailing
    // whitespace; otherwise 1.
    String subed = RES.reverse.matcher(sortBy).replaceAll("");
    // Example: "reverse title" becomes "title" with x = -1, while "title" stays as it is with x =
    // 1.
    descending.x = subed.length() != sortBy.length() ? -1 : 1;
    sortBy = subed;
    
    // Option values must match these names exactly; any other name sorts by file name.
    if (!sortBy.matches("mtime|title|date|order_field"))
      sortBy = "filename";
    if (sortBy.equals("filename")) {
      sorter = new Comparator() {
        public int compare(Object aPhoto, Object bPhoto) {
          int des = descending.x;
          
          return des * ((Photo)aPhoto).filename.compareTo(((Photo)bPhoto).filename); 
        }
      };
    } else if (sortBy.equals("mtime")) {
      sorter = new Comparator() {
        public int compare(Object aPhoto, Object bPhoto) {
          int des = descending.x;
          
          // Each comparison reads modification times from disk; nothing is cached.
          Long aLong = new Long(Files.lastModified(((Photo)aPhoto).filePath()));
          Long bLong = new Long(Files.lastModified(((Photo)bPhoto).filePath()));
          
          return des * (aLong).compareTo(bLong);
        }
      };
    } else if (sortBy.equals("title")) {
      sorter = new Comparator() {
        public int compare(Object aPhoto, Object bPhoto) {
          int des = descending.x;
          return des * ((Photo)aPhoto).title().compareTo(((Photo)bPhoto).title()); 
        }
      };
    } else if (sortBy.equals("date")) {
      sorter = new Comparator() {
        public int compare(Object aPhoto, Object bPhoto) {
          int des = descending.x;
          // Dates are compared as text, so the order follows string order; a missing date reads as
          // "".
          return des * ((Photo)aPhoto).getField("date").compareTo(((Photo)bPhoto).getField("date")); 
        }
      };
    } else if (sortBy.equals("order_field")) {
      sorter = new Comparator() {
        public int compare(Object aPhoto, Object bPhoto) {
          int des = descending.x;
          Photo a = ((Photo)aPhoto);
          Photo b = ((Photo)bPhoto);

          // A photo with an order field comes before one without, whatever the reverse sign, and
          // two photos without one compare equal.
          if ((a.getField("order") != null && a.getField("order").length() != 0) || 
              (b.getField("order") != null && b.getField("order").length() != 0)) {
            if (a.getField("order") != null && a.getField("order").length() != 0) {
              if (b.getField("order") != null && b.getField("order").length() != 0) {
                // The order values are compared as strings, so "10" sorts before "9".
                return des * (a.getField("order").compareTo(b.getField("order"))); 
              } else 
                return -1;
            } else {
              return 1;
            }
          } else 
            return 0;
        }
      };
    } 
  }
  
  public int compareTo(Object o) {
    // A null argument gives -1, which places this photo before null.
    if (o == null)
      return -1;
    else
      return sorter.compare(this,o);
  }
  
  public void createImages() {
    List newImage = CBGImage.createScaledImages(this);
    
    for (Iterator imagesI = newImage.iterator(); imagesI.hasNext();) {
      File file = (File)imagesI.next();
      // Each file returned by the scaler is reported to the parent album's file visitor.
      parent.fileVisitor.update(file);
    }
  }
  
  public void setMetadataTimestamp(long timestamp) {
    // PhotoRegistry sets this from the photo element's date attribute.
    this.metaTimestamp = timestamp;
  }
  
  public long getMetadataTimestamp() {
    return metaTimestamp;
  }
}
