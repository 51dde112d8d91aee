package cbg.photo;

/** An inclusive range of integers from start to end, tagged with a page.
 */

public class Range {
  protected int     start;
  protected int     end;
  protected String  page= "";
  
  public Range(int start, int end) {
    this.start = start;
    this.end   = end;
  }
  
  /**
   * Both ends are inclusive, so [3,5] contains 3 and 5; if start is greater than end, nothing is
   * contained.
   */
  public boolean contains(int value) {
    if (start <= value && value <= end)
      return true;
    
    return false;
  }
  
  public String toString() {
    return "[" + start + "," + end + "] p:" + page;
  }
}
