/*
 * Groups photos by the year of their file date, with one YearAlbum per year, keyed in ascending
 * year order, and writes a calendar index that links to each year. The constructor has the root
 * album add its photos. It then sets isDirty by comparing the earliest year's index page against
 * the latest change to the calendar templates. outputHTML always rewrites the index, but it
 * rewrites a year's pages only when the root album's file visitor reports that the year changed.
 */
package cbg.photo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class PhotoMap {
  
  protected SortedMap     mapsByYear;
  protected SortedSet     years;
  protected Album         rootAlbum;
  protected boolean       isDirty  = false;
  protected Config        config;
  
  public PhotoMap(Album album) {
    mapsByYear = new TreeMap();
    years      = new TreeSet();
    this.config = album.config;
    this.rootAlbum = album;
    
    album.addPhotosTo(this);
    checkForChanges();
  }

  /** Try to determine whether we have changes and set isDirty 
   *  appropriately */
  
  private void checkForChanges() {
    // Uses the earliest year; an empty map marks the archive as dirty.
    Integer year = mapsByYear.isEmpty() ? null : (Integer)mapsByYear.firstKey();
    
    if (year == null) {
      isDirty = true;
      return;
    }
    
    YearAlbum album = (YearAlbum)mapsByYear.get(year);
    
    if (album == null) {
      isDirty = true;
      return;
    }
       
    // The modification time of that year's index page is the reference point.
    long time = Files.lastModified(
                album.directoryPath() + '/' + album.indexFile(-1));
                
    isDirty = (rootAlbum.fileVisitor.getLatestCalendarTemplateChanged() > time);
  }
  

  public String rootTree() {
    StringBuffer tree = new StringBuffer(rootAlbum.tree());
    // Drops the last character of the root album's tree before appending a link to ".".
    tree.setLength(tree.length() - 1);
    tree.append("<a href=\".\">.</a>");
    return tree.toString();
  }
  
  /** Where photo metadata enters the photo map.
   */
  
  public void addPhoto(Photo photo) {
    // The year comes from the photo's file date, not from any metadata field.
    Integer year = new Integer(photo.calendar.get(Calendar.YEAR));
    YearAlbum yearAlbum = (YearAlbum)mapsByYear.get(year);
    
    // The first photo of a year creates that year's album and links it back to this map.
    if (yearAlbum == null) {
      yearAlbum = new YearAlbum(config, year);
      yearAlbum.parent = this;
      
      mapsByYear.put(year, yearAlbum);
    }
    
    yearAlbum.addPhoto(photo);
    // years is a set, so a repeated year adds nothing.
    years.add(year);
  }
  
  public void addPhotos(List photos) {
    for (Iterator iter = photos.iterator(); iter.hasNext();) {
      Photo photo = (Photo)iter.next();
      
      this.addPhoto(photo);
    }
  }
  
  public void outputHTML() {
    // The calendar index is written before the year pages, whether or not anything changed.
    outputCalendarIndex();
    
    for (Iterator iter = mapsByYear.keySet().iterator(); iter.hasNext();) {
      Integer year = (Integer)iter.next();

      if (rootAlbum.fileVisitor.hasYearChanged(year)) {
        YearAlbum album = (YearAlbum)mapsByYear.get(year);
        album.outputHTML();
      }
    }
  }
  
  /** Outputs an index of the number of years the archive covers and links
   *  to them
   */
  
  protected void outputCalendarIndex() {
    CalendarTemplate template = (CalendarTemplate)HTMLTemplate.get(config, CalendarTemplate.class);
    
    BufferedWriter writer = null;
    
    try {
      // The index file name is resolved relative to the working directory.
      String filename = config.getOption("cal_index_file");
      writer = new BufferedWriter(
        Files.fileWriterOn("./" + filename));
      
      writer.write(template.albumHeader(this));
      writer.write(template.beginIndex());
      // TreeMap keys iterate in ascending order, so the index lists the oldest year first.
      for (Iterator iter = mapsByYear.keySet().iterator(); iter.hasNext();) {
        Integer year = (Integer)iter.next();
        
        YearAlbum yearAlbum = (YearAlbum)mapsByYear.get(year);
        writer.write(template.indexEntry(yearAlbum));
      }        
      writer.write(template.endIndex());                           
      writer.write(template.albumFooter(this));
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      // Any failure while closing the writer is ignored.
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException ioe) {
        // ignore
      }
    }
  }
}
