/*
 * Receives album folder paths; PhotoSelectAction calls it when a folder is selected.
 */
package cbg.photo.ui;

public interface IThumbnailViewer {

    public void showAlbumDetails(String[] albums);

}
