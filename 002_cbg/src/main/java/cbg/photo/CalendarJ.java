package cbg.photo;

import java.util.GregorianCalendar;

/**
 * The date of a photo: a Gregorian calendar in the default time zone, compared by time.
 */
public class CalendarJ extends GregorianCalendar {
}
