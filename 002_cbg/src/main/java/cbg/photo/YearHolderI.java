/*
 * Lets calendar code ask a year which days hold photos and their links.
 */
package cbg.photo;

public interface YearHolderI {
  boolean anyPhotosOn(CalendarJ c);
  int getYear();
  String linkFor(CalendarJ c);
}
