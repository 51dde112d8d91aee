/*
 * Keeps photo metadata as photo elements under a photos root in photos.xml, keyed by relative file
 * name. It copies the allowed child elements onto Photo objects as fields. loadMetadata indexes
 * the existing elements, createBlankDetailsFor appends new ones, and addMetadataTo reads them back
 * into a Photo.
 */
package cbg.photo;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/** Marshalls and unmarshalls photo metadata */

public class PhotoRegistry extends MetaRegistry {
    
  public PhotoRegistry(Config config) {
    super(config);
  }

  protected Element createBlankDetailsFor(String photoFilename) {
    // Stored under the relative name so that it matches the keys loadMetadata reads from the file.
    photoFilename = toRelative(photoFilename);
    
    Element photo = new Element("photo");
    photo.setAttribute("filename", photoFilename);
    document.getRootElement().addContent(photo);
    // Registering the element lets later lookups find it without searching the document.
    filenameToElement.put(photoFilename, photo);
    
    return photo;
  }
  
  public void addMetadataTo(IMeta aMeta) {
    Photo photo = (Photo)aMeta;
    
    Element meta  = findDetails(photo.filePath()); 
    
    // With no element, the fields stay unchanged and the timestamp stays -1.
    if (meta == null) {
      return;
    }
    
    List allKids = meta.getChildren();
    
    for (Iterator iter = allKids.iterator(); iter.hasNext();) {
      Element child = (Element)iter.next();
      
      String name  = child.getName();
      String text  = child.getTextTrim();
      
      // Names the config does not allow are logged and skipped.
      if (config.photoFieldAllowed(name)) {
        photo.setField(name, text);
      } else {
        System.out.println("Ignoring element " + name + " for " + photo.filePath());
      }
    }
    
    // The date attribute is read as hexadecimal ("ff" gives 255); a missing or non-hex value makes
    // Long.parseLong throw NumberFormatException.
    photo.setMetadataTimestamp(
        Long.parseLong(meta.getAttributeValue("date"), 16));
  }
    
  protected void loadMetadata(Element root) {
    List allOptions = root.getChildren("photo");
    
    for (Iterator iter = allOptions.iterator(); iter.hasNext();) {
      Element photo = (Element)iter.next();
      
      // The key is the filename attribute exactly as stored in the XML.
      String filename = photo.getAttribute("filename").getValue();
      
      filenameToElement.put(filename, photo);
    }
  }
  
  protected String metaFilename() {
    return "photos.xml";
  }
  
  protected String rootName() {
    return "photos";
  }  
}
