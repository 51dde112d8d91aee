/*
 * Builds HTML fragments for album index pages and thumbnail pages by filling named templates with
 * placeholder values. Each public builder collects a map from placeholder name to text and passes
 * it to the Album overload of makeSubstitutions, which runs the base substitution and then a
 * second pass adding the TOP, UPLINK and TOPLINK navigation. Paging reads album.currentPage and
 * album.totalPages, with pages numbered from 1. Links to the photo sizes follow the order of
 * config.imageCategories.
 */
package cbg.photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumTemplate extends HTMLTemplate {
  public AlbumTemplate(Config config) { super(config); }
  
  public String templateName() { return "album"; }
  
  public String beginIndex() { return getTemplate("beginindex"); }
  
  public String blankEntry() { return getTemplate("blankentry"); }
  
  public String thumbnail(Photo photo) {
    Map subs = new HashMap();
    // A null page type means no category counts as the current page, so every size the photo
    // allows becomes a link.
    subs.put("LINKS", imageLinks(photo, null));
    subs.put("THUMBNAIL", StringUtil.urlEncode(config.thumbnailType().imageFilename(photo)));
    subs.put("TITLE", photo.title());
    subs.put("DESCRIPTION", photo.getField("description"));
    subs.put("BESTIMAGE", bestImage(photo));
    return makeSubstitutions(getTemplate("thumbnail"), subs, photo.parent);
  }
  
  /**
   * The default photo is substituted first, then the album details are
   * substituted into the result.
   */
  public String indexEntry(Album album) {
    Map subs = new HashMap();
    subs.put("DEFAULTPHOTO", defaultPhoto(album));
    String text = makeSubstitutions(getTemplate("indexentry"), subs, album);
    
    // The map still holds DEFAULTPHOTO, so the second pass sees it along with the album details.
    subs.put("TITLE", album.title);
    subs.put("LINK", "");
    subs.put("SHORTDESC", album.shortDescription);
    subs.put("LONGDESC", album.getLongDescription());
    subs.put("DIRECTORY", StringUtil.urlEncode(album.selfLink()));
    subs.put("COUNT", album.count());
    return makeSubstitutions(text, subs, album);
  }
  
  public String endIndex() { return getTemplate("endindex"); }
  
  public String albumHeader(Album anAlbum) {
    Map subs = new HashMap();
    subs.put("TITLE", anAlbum.title);
    subs.put("SHORTDESC", anAlbum.shortDescription);
    
    Pattern re = RES.shortRE;
    // Every shortRE match in the long description becomes the short description, '$' and '\'
    // included as they are.
    subs.put("LONGDESC", re.matcher(
               anAlbum.getLongDescription()).replaceAll(Matcher.quoteReplacement(anAlbum.shortDescription)));
    subs.put("TREE", anAlbum.tree());
    // Concatenating with the empty string turns the int counts into text.
    subs.put("ALBUMCOUNT", "" + anAlbum.albumCount());
    subs.put("PHOTOCOUNT", "" + anAlbum.photoCount());
    subs.put("COUNT", anAlbum.count());
    subs.put("PREVLINK", this.prevLink(anAlbum));
    subs.put("NEXTLINK", this.nextLink(anAlbum));
    // Only the root album gets a What's New link; other albums get an empty cell value.
    if (anAlbum.isRoot())
      subs.put("WHATSNEW", "<td class=\"whatsnewlink\" align=\"left\" colspan=\"2\"><a " +
               "href=\"whatsnew.html\">What's New?</a></td>");
    else
      subs.put("WHATSNEW", "");
    return makeSubstitutions(getTemplate("albumheader"), subs, anAlbum);
  }
  
  public String endThumbs() { return getTemplate("endthumbs"); }
    
  public String albumFooter(Album album) {
    Map subs = new HashMap();
    subs.put("PAGELINKS", numberedLinks(album));
    subs.put("PREVLINK", prevLink(album));
    subs.put("NEXTLINK", nextLink(album));
    subs.put("COPYRIGHT", config.getOption("copyright"));
    return makeSubstitutions(getTemplate("albumfooter"), subs, album);
  }
  
  public String prevLink(Album album) {
    // On page 1 (or lower) there is no previous page, so a non-breaking space is returned instead
    // of an empty string.
    if (album.currentPage <= 1) return "&nbsp;";
    
    String link = album.indexFileLink(album.currentPage - 1);
    // An empty link would give href="", so it is replaced by "." to point at the current
    // directory.
    if (link.length() == 0) link = ".";
    return "<a href=\"" + link + "\"" + "title=\"Previous page\">" + getTemplate("prev") + "</a>";                                    
  }
  
  public String nextLink(Album album) {
    // On the last page, or past it, there is no next link.
    if (album.currentPage >= album.totalPages) return "&nbsp;";
    
    return "<a href=\"" + album.indexFileLink(album.currentPage + 1) + "\"" + "title=\"Next page\">"
      + getTemplate("next") + "</a>";
  }
  
  public String numberedLinks(Album album) {
    if (album.totalPages <= 1) return "&nbsp;";
    
    List links = new ArrayList();
    // Pages are shown from 1; for example totalPages 3 and currentPage 2 give a linked 1, a plain
    // 2 and a linked 3, joined by non-breaking spaces.
    for (int i = 0; i < album.totalPages; i++) {
      if ((i + 1) == album.currentPage) {
        links.add("" + (i + 1));
      } else {
        links.add("<a href=\"" + album.indexFileLink(i + 1) + "\">" + (i + 1) + "</a>");
      }
    }
    
    return StringUtil.join(links, "&nbsp;");
  }
  
  public String imageLinks(Photo photo, ImageCategory pageType) {
    List links = new ArrayList();
    for (Iterator it = config.imageCategories.iterator(); it.hasNext(); ) {
      ImageCategory imageCat = (ImageCategory) it.next();
      String pageLink = pageLink(imageCat, photo, pageType, false);
      // Sizes the photo cannot have come back as empty strings and are dropped rather than joined
      // as blank entries.
      if (pageLink.length() == 0) continue;
      
      links.add(pageLink);
    }
    
    return StringUtil.join(links, "&nbsp;&nbsp;");
  }
  
  /**
   * If we're looking at the same page type, just return a non-clickable
   * link name.
   */
  public String pageLink(ImageCategory imageCat, Photo photo, ImageCategory currentType, boolean showLong) {
    // An empty result tells imageLinks to skip this category.
    if (!photo.sizePossible(imageCat)) return "";
    
    // Categories are compared by typeName, so the size being viewed is shown as a plain label, not
    // a link.
    if (currentType != null && imageCat.typeName.equals(currentType.typeName)) return imageCat.label(showLong);
    
    String newFilename = StringUtil.urlEncode(imageCat.pageFilename(photo.filename));
    
    return "<a href=\"" + newFilename + "\">" + imageCat.label(showLong) + "</a>";
  }
  
  public String pageCount(Album album) {
    // For example currentPage 2 of totalPages 3 gives "2/3".
    if (album.totalPages == 1) return "&nbsp;";
    return album.currentPage + "/" + album.totalPages;
  }
  
  public String bestImage(Photo photo) {
    // Starts from the middle category: with 5 categories this is index 2, and with 4 it is also
    // index 2.
    ImageCategory category = (ImageCategory)
                             config.imageCategories.get(config.imageCategories.size() / 2);
    // The starting category is then replaced by the one findClosestCategory picks for this photo.
    category = findClosestCategory(category, photo);
    
    int catWidth = Integer.parseInt(category.width);
    // The minimums come from config as strings; a non-numeric value makes parseInt throw
    // NumberFormatException.
    int conWidth = Integer.parseInt(config.getOption("min_best_width"));
    int catHeight = Integer.parseInt(category.height);
    int conHeight = Integer.parseInt(config.getOption("min_best_height"));
    
    // If either side is below its minimum the last category is used instead; for example a 640x480
    // category against minimums of 800x600 falls back to the last one.
    if (catWidth < conWidth || catHeight < conHeight) {
      category = (ImageCategory)
                 config.imageCategories.get(config.imageCategories.size() - 1);
    }
    
    return StringUtil.urlEncode(category.pageFilename(photo.filename));    
  }
  
  public String defaultPhoto(Album album) {
    Photo defaultPhoto = album.defaultPhoto();
    // An album without a default photo gets a non-breaking space in place of the fragment.
    if (defaultPhoto == null) return "&nbsp;";
    
    Map subs = new HashMap();
    subs.put("THUMBNAIL", StringUtil.urlEncode(config.thumbnailType().imageFilename(defaultPhoto)));
    subs.put("THUMBNAILDIRECTORY", StringUtil.urlEncode(album.defaultPhotoPath));
    subs.put("TITLE", defaultPhoto.title());
    return makeSubstitutions(getTemplate("defaultphoto"), subs, album);
  }
  
  public String beginThumbs(Album album) {
    Map subs = new HashMap();
    subs.put("PAGECOUNT", pageCount(album));
    subs.put("PREVLINK", prevLink(album));
    subs.put("NEXTLINK", nextLink(album));
    return makeSubstitutions(getTemplate("beginthumbs"), subs, album);
  }
  
  public String makeSubstitutions(String text, Map subs, Album album) {
    // The caller's placeholders are filled first, so any navigation placeholders their values
    // bring in are filled by the second pass below.
    text = super.makeSubstitutions(text, subs);
    
    String topSubbed = getTemplate("top");
    Pattern re = RES.top;
    // Every RES.top match in the top template is replaced by album.topLink().
    topSubbed= re.matcher(topSubbed).replaceAll(album.topLink());
    
    String upSubbed = getTemplate("up");
    // The same pattern is applied to the up template, so both labels carry the album's top link.
    upSubbed = re.matcher(upSubbed).replaceAll(album.topLink());
    
    String upLink;
    // A root album has neither an up link nor a top link; both become non-breaking spaces.
    if (album.parent == null) {
      upLink = "&nbsp;";
    } else {
      // The parent's index link is prefixed with "../" because this page sits one directory below
      // the parent's.
      String link = "../" + album.parent.indexFileLink(-1);
      
      upLink = "<a href=\"" + link + "\" title=\"Up to parent\">" + upSubbed + "</a>";
    }
    String topLink;
    if (album.parent == null) {
      topLink = "&nbsp;";
    } else {
      topLink = "<a href=\"" + album.topPageLink() + "\" title=\"Up to top\">" + topSubbed + "</a>";
    }
    
    Map globalSubs = new HashMap();
    globalSubs.put("TOP", album.topLink());
    globalSubs.put("UPLINK", upLink);
    globalSubs.put("TOPLINK", topLink);
    // The second pass fills the navigation placeholders, whether they came from the template or
    // from the values substituted above.
    return super.makeSubstitutions(text, globalSubs);
  }
}
