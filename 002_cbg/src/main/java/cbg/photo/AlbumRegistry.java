/*
 * Reads album entries from an XML document whose root is "albums", indexing each album element by
 * its filename attribute, and copies optional child values onto Album objects. loadMetadata fills
 * the index from the root, createBlankDetailsFor adds a new empty entry to both the document and
 * the index, and addMetadataTo looks an album up by its directory path and transfers whatever
 * children it finds.
 */
package cbg.photo;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Keeps the album metadata stored in albums.xml.
 */
public class AlbumRegistry extends MetaRegistry {
  
  public AlbumRegistry(Config config) {
    super(config);
  }
  
  protected void loadMetadata(Element root) {
    List allOptions = root.getChildren("album");
    Iterator iter = allOptions.iterator();
    
    while (iter.hasNext()) {
      Element album = (Element) iter.next();
      
      // An album element without a filename attribute makes getAttribute return null, so getValue
      // throws here.
      String filename = album.getAttribute("filename").getValue();
      filenameToElement.put(filename, album);
    }
  }
  
  protected String rootName() { return "albums"; }
  
  protected Element createBlankDetailsFor(String albumFilename) {
    // The stored attribute and the map key both use the relative form of the filename.
    albumFilename = toRelative(albumFilename);
    Element album = new Element("album");
    album.setAttribute("filename", albumFilename);
    document.getRootElement().addContent(album);
    filenameToElement.put(albumFilename, album);
    return album;
  }
  
  public void addMetadataTo(IMeta anAlbum) {
    Album album = (Album) anAlbum;
    Element meta = findDetails(album.directoryPath().getPath());
    // With no entry the album keeps its current field values and timestamp.
    if (meta == null) return;
    
    Element element = meta.getChild("title");
    if (element != null) album.title = element.getTextTrim();
    
    element = meta.getChild("thumbnail");
    if (element != null) album.thumbnail = element.getTextTrim();
    
    element = meta.getChild("shortdesc");
    if (element != null) album.shortDescription = element.getTextTrim();
    
    element = meta.getChild("description");
    if (element != null)album.setLongDescription(element.getTextTrim());
    
    element = meta.getChild("date");
    if (element != null) album.date = element.getTextTrim();
    
    element = meta.getChild("order");
    if (element != null) album.order = element.getTextTrim();
    
    // The date attribute is read as hexadecimal, so "1a" gives 26; every entry must have it, since
    // a missing or non-hex value makes parseLong throw NumberFormatException.
    album.setMetadataTimestamp(Long.parseLong(meta.getAttributeValue("date"), 16));
  }

  protected String metaFilename() { return "albums.xml"; }
}
