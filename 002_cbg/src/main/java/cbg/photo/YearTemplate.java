/*
 * Produces the HTML fragments of the year index pages from the "yearAlbum" templates: header,
 * thumbnail table start and end, one cell per photo, blank filler cells and footer. YearAlbum
 * calls these while writing each page, and they read its currentPage, totalPages and current range
 * to build titles, page counts and previous/next links. Most fragments pass through
 * makeSubstitutions with the album, which after the caller's values also fills TOP, UPLINK (the
 * year's cal page) and TOPLINK (cal.html) relative to the album's topLink.
 */
package cbg.photo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YearTemplate extends HTMLTemplate {

  public YearTemplate(Config config) {
    super(config);
  }

  public String templateName() {
    return "yearAlbum";
  }

  public String albumFooter(YearAlbum yearAlbum) {
    Map subs = new HashMap();
    // The footer always gets empty page navigation, whatever page is being written.
    subs.put("PAGELINKS", "&nbsp;");
    subs.put("PREVLINK", "");
    subs.put("NEXTLINK", "");
    return makeSubstitutions(getTemplate("albumfooter"), subs);
  }

  public String imageLinks(Photo photo, ImageCategory pageType) {
    List links = new ArrayList();
    for(Iterator it = config.imageCategories.iterator(); it.hasNext();) {
      ImageCategory imageCat = (ImageCategory) it.next();
      String pageLink = pageLink(imageCat, photo, pageType, false);
      // Categories for which pageLink returns an empty string, because the photo cannot be shown
      // at that size, are left out of the joined list.
      if (pageLink.length() == 0)
        continue;
      links.add(pageLink);
    }
    return StringUtil.join(links, "&nbsp;&nbsp;");
  }

  public String albumHeader(YearAlbum yearAlbum) {
    Map subs = new HashMap();
    // monthRange needs the current page's range, so this is only valid once YearAlbum has recorded
    // it.
    subs.put("TITLE", "Photos for " + yearAlbum.monthRange());
    subs.put("LONGDESC", "");
    subs.put("TREE", yearAlbum.tree());
    subs.put("COUNT", "" + yearAlbum.count());
    subs.put("PREVLINK", prevLink(yearAlbum));
    subs.put("NEXTLINK", nextLink(yearAlbum));
    return makeSubstitutions(getTemplate("albumheader"), subs, yearAlbum);
  }

  public String thumbnail(Photo photo, YearAlbum album) {
    Map subs = new HashMap();
    subs.put("LINKS", imageLinks(photo, null));
    String filename = StringUtil.urlEncode(photo.directory +"/"+
                                           config.thumbnailType().imageFilename(photo));
    subs.put("THUMBNAIL", filename);
    subs.put("TITLE", photo.title());
    // Dates are shown as month/day/year, for example 03/07/2004.
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    subs.put("DATE", format.format(photo.getDate()));
    subs.put("DESCRIPTION", photo.getField("description"));

    subs.put("BESTIMAGE",bestImage(photo));

    return makeSubstitutions(getTemplate("thumbnail"), subs, album);
  }

  public String bestImage(Photo photo) {
    // Starts from the middle category, for example index 2 of 5, adjusted by findClosestCategory
    // for this photo. If its width or height is below min_best_width or min_best_height, it falls
    // back to the last category. The values must be integers, or parseInt throws.
    int bestIndex = config.imageCategories.size()/2;
    ImageCategory category = findClosestCategory((ImageCategory) config.imageCategories.get(bestIndex), photo);

    int catWidth  =Integer.parseInt(category.width);
    int conWidth  =Integer.parseInt(config.getOption("min_best_width"));
    int catHeight =Integer.parseInt(category.height);
    int conHeight =Integer.parseInt(config.getOption("min_best_height"));

    if(catWidth < conWidth || catHeight < conHeight) {
      category = (ImageCategory) config.imageCategories.get(config.imageCategories.size() -1);
    }
    return StringUtil.urlEncode(photo.directory +"/"+ "c" + category.pageFilename(photo.filename));
  }

  public String beginThumbs(YearAlbum yearAlbum) {
    Map subs = new HashMap();
    subs.put("PAGECOUNT", pageCount(yearAlbum));
    subs.put("PREVLINK", prevLink(yearAlbum));
    subs.put("NEXTLINK", nextLink(yearAlbum));
    return makeSubstitutions(getTemplate("beginthumbs"), subs, yearAlbum);
  }

  public String prevLink(YearAlbum yearAlbum) {
    // Page 1 has no previous page. An emptied link, from a dropped index file, becomes "." so the
    // anchor still targets the directory.
    if (yearAlbum.currentPage <= 1) return "&nbsp;";
    String link = yearAlbum.indexFileLink(yearAlbum.currentPage - 1);
    if (link.length() == 0) link = ".";
    return "<a href=\"" + link +
           "\" title=\"Previous page\">" + getTemplate("prev") + "</a>";
  }

  public String nextLink(YearAlbum yearAlbum) {
    // No next link is made on the last page, when currentPage reaches totalPages.
    if (yearAlbum.currentPage >= yearAlbum.totalPages)
      return "&nbsp;";
    return "<a href=\"" + yearAlbum.indexFileLink(yearAlbum.currentPage + 1) +
           "\" title=\"Next page\">" + getTemplate("next") + "</a>";
  }

  public String endThumbs() {
    return getTemplate("endthumbs");
  }

  public String pageLink(ImageCategory imageCat, Photo photo,
                         ImageCategory currentType, boolean showLong) {
    // A size the photo cannot have gives "", and the current size is shown as a plain label
    // instead of a link.
    if (!photo.sizePossible(imageCat))
      return "";
    if (currentType != null &&
        imageCat.typeName.equals(currentType.typeName))
      return imageCat.label(showLong);

    String newFilename = StringUtil.urlEncode(photo.directory + "/" + "c" +
             imageCat.pageFilename(photo.filename));
    return "<a href=\"" + newFilename + '\"' + ">" +
           imageCat.label(showLong) + "</a>";
  }

  public String pageCount(YearAlbum yearAlbum) {
    // A single page shows no counter. Otherwise it reads, for example, "2/3".
    if (yearAlbum.totalPages == 1)
      return "&nbsp;";
    return "" + yearAlbum.currentPage + "/" + yearAlbum.totalPages;
  }

  public String makeSubstitutions(String text, Map subs, YearAlbum album) {
    text = super.makeSubstitutions(text, subs);
    String topSubbed = getTemplate("top");
    topSubbed = RES.top.matcher(topSubbed).replaceAll(album.topLink());
    String upSubbed = getTemplate("up");
    upSubbed = RES.top.matcher(upSubbed).replaceAll(album.topLink());
    String link = album.topLink();
    String upLink = "<a href=\"" + link + "cal-" + album.year + ".html" +
                    "\" title=\"Up to parent\">" + upSubbed + "</a>";
    String topLink = "<a href=\"" + link + "cal.html" +
                    "\" title=\"Up to top\">" + topSubbed + "</a>";
    Map globalSubs = new HashMap();
    globalSubs.put("TOP", album.topLink());
    globalSubs.put("UPLINK", upLink);
    globalSubs.put("TOPLINK", topLink);
    return super.makeSubstitutions(text, globalSubs);
  }

  public String blankEntry() {
    return getTemplate("blankentry");
  }
}
