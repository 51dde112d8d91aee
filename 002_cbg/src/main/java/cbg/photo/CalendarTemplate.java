/*
 * Fills the calendar page templates: the index of years and each year's header, footer and index
 * entries. Each method puts values into a substitution map and passes it with a named part
 * (calheader, calfooter, beginindex, indexentry, endindex) to makeSubstitutions. The override of
 * makeSubstitutions adds TOP as ./ to every map before the base class substitutes.
 */
package cbg.photo;

import java.util.HashMap;
import java.util.Map;

/** The calendar pages: the index of years (cal.html) and each year's calendar page. */
public class CalendarTemplate extends HTMLTemplate {

  public CalendarTemplate(Config config) {
    super(config);
  }

  public String templateName() {
    // The name of this template set.
    return "cal";
  }

  public String albumHeader(PhotoMap photoMap) {
    Map subs = new HashMap();
    subs.put("TITLE", "Calendar");
    subs.put("TREE", photoMap.rootTree());
    return makeSubstitutions(getTemplate("calheader"), subs);
  }

  public String albumHeader(YearAlbum yearAlbum) {
    Map subs = new HashMap();
    subs.put("TITLE", "Calendar for " + yearAlbum.yearHeader());
    subs.put("TREE", yearAlbum.tree());
    return makeSubstitutions(getTemplate("calheader"), subs);
  }

  public String albumFooter(PhotoMap photoMap) {
    return albumFooter();
  }

  public String albumFooter(YearAlbum yearAlbum) {
    return albumFooter();
  }

  protected String albumFooter() {
    Map subs = new HashMap();
    subs.put("COPYRIGHT", config.getOption("copyright"));
    return makeSubstitutions(getTemplate("calfooter"), subs);
  }

  public String beginIndex() {
    return getTemplate("beginindex");
  }

  public String indexEntry(YearAlbum yearAlbum) {
    Map subs = new HashMap();
    Photo photo = yearAlbum.defaultPhoto();
    // The year album's folder for the photo plus the thumbnail file name, URL-encoded as a whole.
    subs.put("THUMBNAIL", StringUtil.urlEncode(yearAlbum.dirFor(photo) + "/"
        + config.thumbnailType().imageFilename(photo)));
    subs.put("YEAR", yearAlbum.yearHeader());
    // E.g. a yearHeader of 2019 links to cal-2019.html, the page CPhotoTest reads for that year.
    subs.put("CALENDAR", "cal-" + yearAlbum.yearHeader() + ".html");
    // The year's first index page.
    subs.put("INDEX", yearAlbum.indexFile(1));
    subs.put("COUNT", yearAlbum.count());
    return makeSubstitutions(getTemplate("indexentry"), subs);
  }

  public String endIndex() {
    return getTemplate("endindex");
  }

  public String makeSubstitutions(String text, Map subs) {
    // These pages sit at the top of the gallery.
    subs.put("TOP", "./");
    return super.makeSubstitutions(text, subs);
  }
}
