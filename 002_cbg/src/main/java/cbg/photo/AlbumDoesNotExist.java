package cbg.photo;

/** Thrown when the album could not be opened.
 */
public class AlbumDoesNotExist extends RuntimeException {

  /**
   * Unchecked, so callers need not declare or catch it.
   */
  public AlbumDoesNotExist() {
  }

  public AlbumDoesNotExist(String s) {
    super(s);
  }
  
}
