/*
 * Provides static string helpers: percent-encoding of paths for URLs, joining a list, turning
 * wildcards into regexes, and formatting elapsed milliseconds. Both urlEncode overloads go through
 * sEncode, which uses isSafe to decide which characters pass through unchanged.
 */
package cbg.photo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Various utility methods.
 */

public class StringUtil {
  
  public static String urlEncode(File toEncode) {
    return urlEncode(toEncode.getPath());
  }
  
  protected static String sEncode(String s) {
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (! isSafe(c)) {

        // Look ahead for the next bad character then grab entire substring
        // so it can be encoded together
        
        int j;
        for (j = i; j < s.length(); j++) { 
          char x = s.charAt(j);
          if (x == ' ' || isSafe(x)) break;
        }
        
        String unsafe = s.substring(i,j);
        // getBytes() with no argument uses the platform default charset.
        byte[] bytes = unsafe.getBytes();
        
        for (int k = 0; k < bytes.length; k++) {
          int unsafeChar = (int)bytes[k];
          out.append("%");
          // & 0xFF turns a negative byte into 0-255, and OR-ing 0x100 forces three hex digits so
          // that substring(1) keeps two with a leading zero: byte 0x0A gives "10a" and then "0a".
          out.append(Integer.toHexString((unsafeChar & 0xFF) | 0x100).substring(1));
        }     
      } else if (c == ' ') {
        out.append("%20");
      } else if (c == '\\') {
        out.append('/');
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  public static String join(List aList, String separator) {
    StringBuffer buffer = new StringBuffer();
    
    for (Iterator iter = aList.iterator(); iter.hasNext();) {
      String aString = (String)iter.next();
      buffer.append(aString);
      buffer.append(separator);
    }
    
    if (!aList.isEmpty())
      buffer.setLength(buffer.length() - separator.length());
    
    return buffer.toString();
  }
  
  private static boolean isSafe(char c) {
    // Space and backslash count as safe so that sEncode's own branches handle them instead of
    // encoding their bytes.
    if (c >= 'a' && c <= 'z' ||
      c >= 'A' && c <= 'Z' ||
      c >= '0' && c <= '9' ||
      c == '\\' ||
      c == '-' || c == '_' || c == '.' || c == '*' ||
      c == '/' ||
      c == ' ') {
      return true;
    } else {  
      return false; 
    }
  }
    
  public static String urlEncode(String toEncode) {
    return sEncode(toEncode);
  }
  
  /**
   * Turns a wildcard into a regex: "*" becomes ".*", "?" becomes "." and regex metacharacters are
   * escaped, so "*.jpg" becomes ".*\.jpg".
   */
  public static String convertSimplePattern(String simple) {
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0; i < simple.length(); i++) {
      char c = simple.charAt(i);
      
      switch (c) {
        case '*' : 
          buf.append(".*");
          break;
        case '?' :
          buf.append('.');
          break;
        case '.' : case '+' : case '$': case '^': case '[': case ']':
        case '\\': case '(': case ')': case '{': 
        case '}' : case '|':
          // There is no break here, on purpose: control falls through to default, which appends
          // the character after the backslash.
          buf.append('\\');
          
        default:
          buf.append(c);
      }
    }
    
    return buf.toString();
  }

  public static String elapsedTime(long elapsed, boolean showMilliseconds) {
     // Under one second the result is "Nms" even when showMilliseconds is false.
     if (elapsed < 1000)
        return "" + elapsed + "ms";
        
     int MillInSecond  = 1000;
     int SecondsInMinute = 60;
     int MinuteInHour  = 60;
     int HoursInDay    = 24;

     String days = "";
     String hours = "";
     String minutes = "";
     String seconds = "";
     String milli   = "";
     
     int milliInMinute = MillInSecond * SecondsInMinute;
     int milliInHour   = milliInMinute * MinuteInHour;
     int milliInDay    = milliInHour * HoursInDay;

     // Units are taken from the largest down: 3723004 ms leaves 123004 after 1h, then 3004 after
     // 2m, then 4 after 3s, giving "1h 2m 3s 4ms".
     if (elapsed / milliInDay > 0) {
        days = "" + (elapsed / milliInDay) + "d";
        elapsed %= milliInDay;
     }
     
     if (elapsed / milliInHour > 0) {
        hours = "" + (elapsed / milliInHour) + "h";
        elapsed %= milliInHour;
     }
     
     if (elapsed / milliInMinute > 0) {
        minutes = "" + (elapsed / milliInMinute) + "m";
        elapsed %= milliInMinute;
     }
     
     if (elapsed / MillInSecond > 0) {
        seconds = "" + (elapsed / MillInSecond) + "s";
        elapsed %= MillInSecond;
     }
     
     if (elapsed > 0) {
        milli = "" + elapsed + "ms";
     }
     
     StringBuffer amount = new StringBuffer();
     amount.append(days);
     amount.append(" ");
     amount.append(hours);
     amount.append(" ");
     amount.append(minutes);
     amount.append(" ");
     amount.append(seconds);
     amount.append(" ");
     
     if (showMilliseconds)
      amount.append(milli);
       
     amount.append(" ");
    
     // trim removes the padding left by empty leading or trailing units.
     return amount.toString().trim();
  }
}
