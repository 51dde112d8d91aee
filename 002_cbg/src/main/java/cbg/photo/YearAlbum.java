/*
 * Collects one year's photos in a set ordered by calendar time and then filename, and splits them
 * into pages of table_columns × table_rows thumbnails. Each page is written as an HTML index file,
 * followed by a yearly calendar page. outputHTML must run outputAlbumHTML before
 * outputPrettyCalendar, because the album pass fills ranges with one day-of-year Range per page,
 * and the calendar's linkFor reads those ranges. currentPage and photoCursor are shared state that
 * templates and outputRow read while a page is written, so they only hold meaningful values during
 * that pass.
 */
package cbg.photo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;

public class YearAlbum implements YearHolderI {
  /**
   * Two distinct photos with equal calendar and filename compare as 0, so the TreeSet keeps only
   * the first one added.
   */
  protected TreeSet photos = new TreeSet(new Comparator() {
    public int compare(Object o1, Object o2) {
      if (o1 == o2) { return 0; }
      Photo p1 = (Photo) o1;
      Photo p2 = (Photo) o2;
      int calCompare = p1.calendar.compareTo(p2.calendar);
      if (calCompare != 0) {
        return calCompare;
      } else {
        return p1.filename.compareTo(p2.filename);
      }
    }
  });
  /**
   * Used as a set of day-of-year numbers that have at least one photo; the Boolean value only
   * marks presence.
   */
  protected HashMap anyPhotoOnDate = new HashMap();
  protected Integer year;
  protected String name;
  protected String shortDescription;
  protected String longDescription;
  protected int currentPage;
  protected List photoRange;
  protected Config config;
  protected int totalPages;
  protected PhotoMap parent;
  protected CalendarMaker calendarMaker;
  /**
   * Holds one Range per written index page, in page order, so index i describes page i+1.
   */
  protected List ranges;
  protected int photoCursor;

  /**
   * Scans the pages' day ranges in order and returns the first that contains the day. If none
   * does, it still accepts a day equal to the last range's end. It returns null when there are no
   * ranges or no match.
   */
  public Range rangeContaining(int value) {
    Range range = null;
    for(int i=0; i<ranges.size(); i++) {
      range = (Range) ranges.get(i);
      if (range.contains(value)) {
        return range;
      }
    }

    if(ranges.size() == 0) {
      return null;
    }

    Range lastRange = (Range) ranges.get(ranges.size() - 1);
    if (lastRange.end == value) {
      return lastRange;
    }

    return null;
  }

  public YearAlbum(Config config, Integer year) {
    this.config = config;
    this.year = year;

    name = "";
    shortDescription = "";
    longDescription = "";
    currentPage = 1;


    Properties properties = new Properties();
      properties.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.FileResourceLoader");
      // Velocity's file loader takes a comma-separated search path: the template directory, the
      // working directory as ".", and its absolute form.
      properties.setProperty("file.resource.loader.path",Config.TEMPLATE_DIR + ",."+","+ Files.toAbsolutePath("."));
    calendarMaker = new CalendarMaker(properties);

    ranges = new ArrayList();

  }

  public String indexFileLink(int page) {
    String link = indexFile(page);
    // When drop_index is "yes" and the page's file is the configured index file, the link becomes
    // empty so it points at the directory itself.
    if(config.getOption("drop_index").equals("yes") &&
       link.equals(config.getOption("index_file"))) {
      link = "";
    }
    return link;
  }

  public int size() {
    return photos.size();
  }

  public void outputPage(Writer file, YearTemplate template, List thumbs) throws IOException {
    file.write(template.albumHeader(this));
    outputThumbs(file, template, thumbs);
    file.write(template.albumFooter(this));
  }

  public void outputThumbs(Writer file, YearTemplate template, List thumbs) throws IOException {
    if (thumbs.size() == 0) { return; }
    // Cuts the thumbnails into rows of numColumns. With 7 thumbs and 3 columns, the rows are
    // [0,3), [3,6) and [6,7). The last row is padded with 2 blanks unless everything fits in one
    // row.
    int numColumns = Integer.parseInt(config.getOption("table_columns"));
    file.write(template.beginThumbs(this));
    for(int i=0; i < thumbs.size(); i += numColumns) {
      int end = Math.min(i + numColumns, thumbs.size());
      outputRow(file, template, thumbs.subList(i,end), thumbs.size() <= numColumns);
    }
    file.write(template.endThumbs());
  }

  public List getPhotoRanges(int start, int end) {
    List range = getPhotoRange();
    // The end is clamped to the list size, so the last page can be shorter than a full page.
    return range.subList(start, Math.min(end, range.size()));
  }

  public List getPhotoRange() {
    if (photoRange == null) {
      // The ordered set is copied to a list once on first use, so photos can be reached by index
      // for paging and neighbour lookup.
      photoRange = new ArrayList(photos);
    }
    return photoRange;
  }

  public String count() {
    int count = size();
    if (count == 0)
      return "";
    else if (count == 1)
      return "" + count + "&nbsp;photo";
    else
      return "" + count + "&nbsp;photos";
  }

  public String yearHeader() {
    return "" + year;
  }

  public String tree(boolean linkMonth, Photo photo) {
    String tree = "";
    String linkToYear;
    String linkToMonth;
    String month;
    // Without a photo, links are relative to the top directory. With one, they climb from the
    // photo's directory via toTop().
    if(photo == null) {
      // Fake yearalbums tree
      String top = "./";
      linkToYear = top +"cal-"+ year +".html";
      linkToMonth = top +"indexcal-"+ year +".html";
    } else {
      linkToYear = photo.parent.toTop() +"cal-"+ year +".html";
      linkToMonth = photo.parent.toTop() +"indexcal-"+ year +".html";
    }
    if(linkMonth) {
      month = " :: <a href=\"" + linkToMonth + "\">" + monthRange() + "</a>";
    } else {
      month = " :: " + monthRange();
    }
    tree += " :: <a href=\"" +linkToYear+ "\">" + year +"</a>";
    tree += month;
    return tree;
  }

  public String tree() {
    String tree = "<a href=\"./cal.html\">year</a> | <a href=\"./tree.html\">tree</a>";
    tree += " :: <a href=\"./index.html\">.</a>" + tree(false, null);
    return tree;
  }

  public String monthRange() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
    Calendar calendar = Calendar.getInstance();

    // Reads the range of the current page, so it only works after createNewRange has run for that
    // page. For example, range 32..45 in a non-leap year gives "Feb 1 - Feb 14", and a single-day
    // range gives just "Feb 1".
    Range range = (Range) ranges.get(currentPage - 1);
    calendar.set(Calendar.YEAR, year.intValue());
    calendar.set(Calendar.DAY_OF_YEAR, range.start);
    String from = dateFormat.format(calendar.getTime());
    calendar.set(Calendar.DAY_OF_YEAR, range.end);
    String to   = dateFormat.format(calendar.getTime());

    if(from.equals(to)) {
      return from;
    } else {
      return from + " - " + to;
    }
  }

  public void outputRow(Writer file, YearTemplate template, List row,
                        boolean onlyRow) throws IOException {
    int numColumns = Integer.parseInt(config.getOption("table_columns"));
    file.write("<tr align=\"left\" valign=\"bottom\">");
    for(int i=0; i < row.size(); i++) {
      Photo photo = (Photo) row.get(i);

      file.write(template.thumbnail(photo, this));

      // Each photo's own page is written here with its neighbours in the whole year list, so
      // Previous/Next cross page boundaries. photoCursor must equal the photo's index, which is
      // why outputAlbumHTML resets it at each page start.
      if (!CPhoto.showAlbumOnly) {
        Photo previous = photoCursor == 0 ? null : ((Photo)getPhotoRange().get(photoCursor-1));
        Photo next     = photoCursor >= getPhotoRange().size() -1 ? null : ((Photo)getPhotoRange().get(photoCursor+1));

        photoCursor++;

        photo.outputYearHtml(previous, next, this);
      }
    }
    // Only a short final row of a multi-row table is padded with blank cells to keep the columns
    // aligned.
    if (!onlyRow && row.size() < numColumns) {
      int extra = numColumns - row.size();
        for(int i=0; i<extra; i++) {
          file.write(template.blankEntry());
        }
    }
    file.write("</tr>");
  }

  public String directoryPath() {
    return(".");
  }

  public void addPhoto(Photo photo) {
    anyPhotoOnDate.put(new Integer(photo.calendar.get(Calendar.DAY_OF_YEAR)), Boolean.TRUE);
    photos.add(photo);
  }

  public boolean anyPhotosOn(CalendarJ calendar) {
    if(anyPhotoOnDate.get(new Integer(calendar.get(Calendar.DAY_OF_YEAR))) != null) {
      return true;
    } else {
      return false;
    }
  }

  public void outputHTML() {
    outputAlbumHTML();
    outputPrettyCalendar();
  }

  public String toString() {
    return("YearAlbum " + year);
  }

  public String indexFile(int page) {
    // -1 means the page now being written. Page 1 uses the plain name. Page n inserts "-" + (n-1)
    // between RES.file's two groups, the same number that createNewRange stores as that page's
    // Range.page.
    if(page == -1) {page = currentPage;}
    String filename = config.getOption("year_index_prefix");
    filename += "-" + year + ".html";
    if(page != 1) {
      Matcher matcher = RES.file.matcher(filename);
      matcher.lookingAt();
      filename = matcher.group(1) + "-" + (page - 1) + "." + matcher.group(2);
    }
    return filename;
  }

  public void outputAlbumHTML() {
    YearTemplate template = (YearTemplate) HTMLTemplate.get(config, YearTemplate.class);

    int photosPerPage = Integer.parseInt(config.getOption("table_columns")) * Integer.parseInt(config.getOption("table_rows"));
    int total = 0;
    // Computes the page count by ceiling division. For example, 25 photos at 12 per page gives
    // 25/12 = 2, plus 1 for the remainder, so 3 pages with ranges [0,12), [12,24) and [24,25).
    totalPages = size() / photosPerPage;
    totalPages += ((size() % photosPerPage != 0) ? 1 : 0);
    photoCursor = 0;
    currentPage = 1;

    // The do-while writes at least one page before the loop checks whether photos remain.
    do {
      List thumbs = getPhotoRanges(total, total + photosPerPage);

      createNewRange(thumbs);

      String filename = indexFile(-1);
      BufferedWriter writer = null;
      try {
        writer =
          new BufferedWriter(
            Files.fileWriterOn(directoryPath() + "/" + filename));
        outputPage(writer, template, thumbs);
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } finally {
        try { if(writer != null) writer.close(); } catch (IOException err) {}
      }
      total += photosPerPage;
      photoCursor = total;
      currentPage++;
    } while (total < size());
    // Restores page 1 so later calls such as monthRange and tree read the first page's range.
    currentPage = 1;
  }

  private void createNewRange(List photos) {
    Photo start = (Photo) photos.get(0);
    Photo lastPhoto = (Photo) photos.get(photos.size()-1);

    // The range spans from the first to the last photo's day-of-year on this page, and its
    // position in ranges matches the page number.
    Range range = new Range(start.dayOfYear(), lastPhoto.dayOfYear());
    if(currentPage > 1) {
      range.page =  (currentPage - 1) + "";
    }
    ranges.add(range);
  }

  public void outputPrettyCalendar() {
    // The calendar body is rendered by CalendarMaker from the template named by prettyCalendar
    // under the template directory, between the calendar header and footer.
    String prettyCalendar = Config.TEMPLATE_DIR +"/"+ config.getOption("prettyCalendar");
    CalendarTemplate template = (CalendarTemplate) HTMLTemplate.get(config, CalendarTemplate.class);

    BufferedWriter writer = null;
    try {
      writer =
        new BufferedWriter(new FileWriter(Files.toAbsolute("./cal-" + year + ".html")));
      writer.write(template.albumHeader(this));
      calendarMaker.createCalendar(prettyCalendar, this, writer);
      writer.write(template.albumFooter(this));
    } catch (Exception ioe) {
      ioe.printStackTrace();
    } finally {
      try { if(writer != null) writer.close(); } catch (IOException err) {}
    }
  }

  public String topLink() {
    return "./";
  }

  public File dirFor(Photo photo) {
    return photo.parent.directoryPath();
  }

  public Photo defaultPhoto() {
    if(photos.size() == 0) {
      return null;
    } else {
      return (Photo) photos.first();
    }
  }

  public int getYear() {
    return year;
  }

  public String linkFor(CalendarJ calendar) {
    int doy = calendar.get(Calendar.DAY_OF_YEAR);
    // The day is expected to fall in some page's range. Page 1 links to the unsuffixed indexcal
    // file, and later pages link to the file with their Range.page suffix.
    Range range = rangeContaining(doy);

    if(range.page.length() == 0) {
      return "./indexcal-" + year + ".html";
    } else {
      return "./indexcal-" + year + "-" + range.page + ".html";
    }
  }
}
