/*
 * Renders a single photo's HTML page from named template fragments, filling placeholders such as
 * TITLE, FILE, DIMENSIONS and PREVLINK. The image method gathers the photo's fields and makes sure
 * the scaled files exist. It then asks ImageCategory for the file name, size and type, and builds
 * links to the other sizes and to neighbouring photos. pageHeader and image pass their templates
 * through the three-argument makeSubstitutions. After the caller's own placeholders, that method
 * also fills TOP, UPLINK and TOPLINK from the photo's album.
 */
package cbg.photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ImageTemplate extends HTMLTemplate {
  /**
   * Returns a link to the image in the argument ImageCategory. Returns an empty string if no image in the
   * desired size exists. If the image in the requested size is the current photo, returns a non-linked text
   * label.
   */
  public String pageLink(final ImageCategory imageCat, final Photo photo, final ImageCategory currentType, final boolean showLong) {
    // If the requested size image does not exist, return an empty
    // string.
    if (!photo.sizePossible(imageCat)) {
      return "";
    }
 
    // The size being shown appears as its label only, so a page never links to itself; a null
    // currentType links every size.
    if (currentType != null && imageCat.typeName.equals(currentType.typeName)) {
      return imageCat.label(showLong);
    }

    String newFilename = imageCat.pageFilename(photo.filename);
    newFilename = StringUtil.urlEncode( newFilename );

    return "<a href=\"" + newFilename + "\">" + imageCat.label(showLong) + "</a>";
  }

  public ImageTemplate(final Config config) {
    super(config);
  }

  public String templateName() {
    return "image";
  }

  public String imageLongLinks(final Photo photo, final ImageCategory pageType) {
    List links = new ArrayList();
    Iterator iter = this.config.imageCategories.iterator();
    while (iter.hasNext()) {
      ImageCategory imageCat = (ImageCategory) iter.next();
      // Categories keep their configured order; sizes the photo cannot offer give an empty string
      // and are left out, and the rest are joined with two non-breaking spaces.
      String pageLink = this.pageLink(imageCat, photo, pageType, true); //showLong=true
      if (pageLink.length() == 0) {
        continue;
      }
      links.add(pageLink);
    }
    return StringUtil.join(links, "&nbsp;&nbsp;");
  }

  public String findClosestPage(final ImageCategory imageCategory, final Photo photo) {
    if (photo.sizePossible(imageCategory)) {
      return imageCategory.pageFilename(photo.filename);
    }

    // When the photo has no page in the wanted size, the link goes to the page of whichever
    // category findClosestCategory picks.
    ImageCategory foundType = this.findClosestCategory(imageCategory, photo);
    return foundType.pageFilename(photo.filename);
  }

  public String makeSubstitutions(String text, final Map subs, final Photo photo) {
    text = super.makeSubstitutions(text, subs);

    // Without a photo there is no album, so only the caller's substitutions apply.
    if (photo == null) {
      return text;
    }

    Album album = photo.parent;

    String topSubbed = this.getTemplate("top");
    Pattern re = RES.top;
    // The top and up fragments may contain the placeholder matched by RES.top; it is replaced with
    // the album's top link before the fragments are wrapped in anchors.
    topSubbed = re.matcher(topSubbed).replaceAll(album.topLink());

    String upSubbed = this.getTemplate("up");
    upSubbed = re.matcher(upSubbed).replaceAll(album.topLink());

    String upLink = "<a href=\"" + photo.albumLink() + "\" title=\"Up to album\">" + upSubbed + "</a>";
    String topLink = "<a href=\"" + album.topPageLink() + "\" title=\"Up to top\">" + topSubbed + "</a>";

    Map globalSubs = new HashMap();
    globalSubs.put("TOP", album.topLink());
    globalSubs.put("UPLINK", upLink);
    globalSubs.put("TOPLINK", topLink);
    // This second pass runs over already substituted text, so TOP, UPLINK and TOPLINK are filled
    // even when they arrive inside a value from the first pass.
    return super.makeSubstitutions(text, globalSubs);
  }

  public String pageHeader(final Photo photo) {
    Map subs = new HashMap();
    subs.put("TITLE", photo.title());
    subs.put("DESCRIPTION", photo.getField("description"));
    subs.put("ALBUM", photo.albumLink());
    subs.put("TREE", photo.tree());
    return this.makeSubstitutions(this.getTemplate("pageheader"), subs, photo);
  }

  public String pageFooter() {
    return this.getTemplate("pagefooter");
  }

  public String image(final Photo photo, final ImageCategory imageCategory) {
    String fields = "";

    // first go through the photo's fields and convert them into an html string
    Iterator iter = photo.fields.keySet().iterator();
    while (iter.hasNext()) {
      String field = (String) iter.next();
      // Output follows the key order of photo.fields. Description gets its own template, order and
      // title are left out, and every other field goes through the field template.
      if (field.equals("description")) {
        Map subs = new HashMap();
        subs.put("DESCRIPTION", photo.getField(field));
        fields += this.makeSubstitutions(this.getTemplate("description"), subs);
      }
      else if (field.equals("order") || field.equals("title")) {
        continue;
      }
      else {
        fields += this.formatField(field, photo.getField(field));
      }
    }

    // ensure the scaled versions of the image exist
    photo.createImages();

    // This must follow createImages because FILE, DIMENSIONS and FILESIZE depend on the scaled
    // file on disk; IMAGETYPE is taken from the original filename.
    Map subs = new HashMap();
    subs.put("LONGLINKS", this.imageLongLinks(photo, imageCategory));
    subs.put("FILE", StringUtil.urlEncode(imageCategory.imageFilename(photo)));
    subs.put("PREVLINK", this.nextPrevLink("prev", photo, imageCategory));
    subs.put("NEXTLINK", this.nextPrevLink("next", photo, imageCategory));
    subs.put("TITLE", photo.title());
    subs.put("FILENAME", photo.filename);
    subs.put("DIMENSIONS", imageCategory.dimensions(photo));
    subs.put("FILESIZE", imageCategory.filesize(photo));
    subs.put("IMAGETYPE", imageCategory.imageType(photo.filename));
    subs.put("FIELDS", fields);
    subs.put("ALBUM", photo.albumLink());

    return this.makeSubstitutions(this.getTemplate("image"), subs, photo);
  }

  public String nextPrevLink(final String direction, final Photo photo, final ImageCategory imageCategory) {

    // Any direction other than prev is treated as next, and the direction string also names the
    // template holding the link text.
    boolean previousp = direction.equals("prev");
    String longDir = previousp ? "Previous" : "Next";
    Photo linkedPhoto = previousp ? photo.prevPhoto : photo.nextPhoto;

    if (linkedPhoto ==  null) {
      // A photo at either end of the album gives a non-breaking space, so the slot is not left
      // empty.
      return "&nbsp;";
    }

    // e.g. <a href="somepage.html" title="Next photo">Next</a>
    String ret = "<a href=\"";
    // Linking through findClosestPage means a neighbour lacking the current size still gets a
    // working link.
    ret += StringUtil.urlEncode(this.findClosestPage(imageCategory, linkedPhoto));
    ret += "\" title=\"" + longDir + " photo\">" + this.getTemplate(direction) + "</a>";

    return ret;
  }

  public String formatField(final String fieldName, final String fieldValue) {
    // Empty values produce no output at all, so blank fields leave no label behind.
    if (fieldValue.length() == 0) {
      return "";
    }

    Map subs = new HashMap();
    subs.put("FIELDNAME", fieldName);
    subs.put("FIELDVALUE", fieldValue);
    return this.makeSubstitutions(this.getTemplate("field"), subs);
  }
}
