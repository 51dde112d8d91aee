/*
 * Builds the HTML for one photo's own page in the year view, from the "imageYear" templates.
 * pageHeader and image store the album, and image also stores the neighbours, in fields that
 * makeSubstitutions and nextPrevLink read afterwards. Substitution runs twice: first with the
 * caller's values, then with TOP, UPLINK and TOPLINK built from the photo's directory and the
 * album's current page. The shared map is cleared and refilled on each header or image call.
 */
package cbg.photo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YearImageTemplate extends ImageTemplate {
  protected Photo prev;
  protected Photo next;
  protected HashMap map = new HashMap(15);
  YearAlbum album;

  public YearImageTemplate(Config config) {
    super(config);
  }

  public String templateName() {
    return "imageYear";
  }

  public String makeSubstitutions(String text, Map subs, Photo photo) {
    text = super.makeSubstitutions(text, subs);
    if (photo == null)
      return text;
    String topSubbed = getTemplate("top");
    topSubbed = RES.top.matcher(topSubbed).replaceAll(photo.parent.topLink());
    String upSubbed = getTemplate("up");
    upSubbed = RES.top.matcher(upSubbed).replaceAll(photo.parent.topLink());
    // Points Up to the year index page now being written. For example, currentPage 3 gives
    // indexcal-<year>-2.html, matching the suffix YearAlbum uses for that page.
    String link = photo.parent.topLink() +"indexcal-"+ album.year;
    if(album.currentPage > 1) {
      link += "-"+ (album.currentPage-1);
    }
    link += ".html";
    String upLink = "<a href=\"" + link +
                    "\" title=\"Up to album\">" + upSubbed + "</a>";
    link = photo.parent.topLink() +"cal.html";
    String topLink = "<a href=\"" + link +
                    "\" title=\"Up to top\">" + topSubbed + "</a>";

    Map globalSubs = new HashMap();
    globalSubs.put("TOP", photo.parent.topLink());
    globalSubs.put("UPLINK", upLink);
    globalSubs.put("TOPLINK", topLink);

    return super.makeSubstitutions(text, globalSubs);
  }

  public String pageHeader(Photo photo, Photo prev, Photo next, YearAlbum album) {
    this.album = album;
    Map subs = map;
    map.clear();
    subs.put("TITLE", photo.titleYear());
    subs.put("DESCRIPTION", photo.getField("description"));
    subs.put("ALBUM", photo.albumLink());
    subs.put("TREE", photo.treeYear(album));
    return makeSubstitutions(getTemplate("pageheader"), subs, photo);
  }

  public String image(Photo photo, ImageCategory imageCategory,
                      Photo prev, Photo next, YearAlbum album) {
    this.prev = prev;
    this.next = next;
    this.album = album;
    String fields = "";
    // The description gets its own sub-template, order and title are left out, and every other
    // field is formatted generically.
    for(Iterator iter = photo.fields.keySet().iterator(); iter.hasNext();) {
      String field = (String) iter.next();
      if(field.equals("description")) {
        Map subs = new HashMap();
        subs.put("DESCRIPTION", photo.getField(field));
        fields += makeSubstitutions(getTemplate("description"), subs);
      } else if(!(field.equals("order") || field.equals("title"))) {
        fields += formatField(field, photo.getField(field));
      }
    }
    // The images are created before their file name, dimensions, size and type are gathered below.
    photo.createImages();
    Map subs = map;
    map.clear();
    subs.put("LONGLINKS", imageLongLinks(photo, imageCategory));
    subs.put("FILE", StringUtil.urlEncode(imageCategory.imageFilename(photo)));
    subs.put("PREVLINK", nextPrevLink("prev", photo, imageCategory));
    subs.put("NEXTLINK", nextPrevLink("next", photo, imageCategory));
    subs.put("TITLE", photo.title());
    subs.put("FILENAME", photo.filename);
    subs.put("DIMENSIONS", imageCategory.dimensions(photo));
    subs.put("FILESIZE", imageCategory.filesize(photo));
    subs.put("IMAGETYPE", imageCategory.imageType(photo.filename));
    subs.put("FIELDS", fields);
    subs.put("ALBUM", photo.albumLink());
    return makeSubstitutions(getTemplate("image"), subs, photo);
  }

  public String nextPrevLink(String direction, Photo photo, ImageCategory imageCategory) {
    boolean previousp    = direction.equals("prev");
    String fullDirection = previousp ? "Previous" : "Next";
    Photo linkedPhoto    = previousp ? prev : next;
    // A missing neighbour at either end of the year yields a non-breaking space instead of a link.
    if(linkedPhoto == null) {
      return "&nbsp;";
    }
    String linkedPhotoRef = "c" + findClosestPage(imageCategory, linkedPhoto);
    String ret = "<a href=\"";
    // A neighbour in the same directory is linked by its page name alone. Otherwise the path
    // climbs to the top and then descends into the neighbour's directory.
    if(photo.parent == linkedPhoto.parent) {
      ret += StringUtil.urlEncode(linkedPhotoRef);
      ret += "\" title=\""+ fullDirection + " photo\">"+ getTemplate(direction) +"</a>";
      return ret;
    }

    String toRootFromCurrent = photo.parent.topLink();
    ret += StringUtil.urlEncode(toRootFromCurrent +
                        linkedPhoto.parent.directoryPath().getPath() +"/"+
                        linkedPhotoRef);
    ret += "\" title=\""+ fullDirection + " photo\">"+ getTemplate(direction) +"</a>";
    return ret;
  }
}
