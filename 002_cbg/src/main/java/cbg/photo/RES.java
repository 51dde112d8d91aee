/*
 * Gathers compiled regular expressions as shared static fields, plus three Matchers built on empty
 * input that callers reset onto the names they test.
 */
package cbg.photo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Regular expressions in one place */

public class RES {
  public static Pattern   shortRE = Pattern.compile("\\[SHORT\\]");
  /**
   * The greedy first group splits at the last dot: "a.b.jpg" gives "a.b" and "jpg".
   */
  public static Pattern   file   = Pattern.compile("^(.+)\\.(.*?)$");
  /**
   * Photo.createSorter uses this to strip a leading "reverse" and the whitespace after it.
   */
  public static Pattern   reverse = Pattern.compile("^reverse\\s*"); 
  public static Pattern   starQuestion = Pattern.compile("[*?]");
  public static Pattern   jpg  = Pattern.compile("jpg|jpeg",Pattern.CASE_INSENSITIVE);
  public static Pattern   gif  = Pattern.compile("gif", Pattern.CASE_INSENSITIVE);
  public static Pattern   png  = Pattern.compile("png", Pattern.CASE_INSENSITIVE);
  public static Pattern   under= Pattern.compile("_");
  /**
   * Matches names ending in _WIDTHxHEIGHT with an image extension, such as "x_640x480.jpg".
   */
  public static Pattern   thumb= Pattern.compile("^.*_\\d+x\\d+\\.(jpe?g|gif|png)$", Pattern.CASE_INSENSITIVE);
  public static Pattern   top  = Pattern.compile("\\[TOP\\]");
  public static Pattern   sort = Pattern.compile("sort");
  public static Pattern   slash= Pattern.compile("/");
  /**
   * The reluctant first group splits at the first slash: "a/b/c" gives "a" and "b/c".
   */
  public static Pattern   path = Pattern.compile("(.+?)/(.*)");
  /**
   * Being reluctant, it matches "{a}{b}" as two separate groups.
   */
  public static Pattern   squiggle = Pattern.compile("\\{(.+?)\\}");
  public static Pattern   patternAnyHtml = Pattern.compile("^.*\\.html$", Pattern.CASE_INSENSITIVE);
  /**
   * Built on "", so each caller must reset it onto real input before matching.
   */
  public static Matcher   anyHtml = patternAnyHtml.matcher("");
  public static Pattern   patternIndexHtml = Pattern.compile("^index\\.html$", Pattern.CASE_INSENSITIVE);
  public static Matcher   indexHtml = patternIndexHtml.matcher("");
  public static Pattern   calPatternHtml  = Pattern.compile("^cal(.*)\\.html$", Pattern.CASE_INSENSITIVE);
  public static Matcher   calHtml = calPatternHtml.matcher("");
}
