/*
 * Loads photos into the ThumbnailWidget from a selection: one file or folder loads that folder and
 * selects it, and a list loads and selects just those files. previous holds the last folder or
 * list loaded, so a new selection within it changes only the highlight.
 */
package cbg.photo.ui;

import cbg.photo.Files;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PhotoSelectAction
{
    protected ThumbnailWidget thumb;
    protected Object previous;
    protected IThumbnailViewer viewer;
    
    public PhotoSelectAction(IThumbnailViewer viewer, ThumbnailWidget widget) 
    {
        thumb = widget;
        this.viewer = viewer;
    }

    public void handleSelection(File file) 
    {
        if (thumb == null) return;
        
        if (file == null) {
            // Setting previous to null makes the next non-null selection reload.
            if (previous == null) return;
            thumb.clear();
            previous = file;
            return;
        }
            
        File dir;
        if (file.isDirectory()) {
            viewer.showAlbumDetails(
                    new String[] { Files.normalize(file.getPath()) });
            dir = file;
        }
        else {
            dir = file.getParentFile();
        }
        
        List photosToSelect = new LinkedList();
        photosToSelect.add(file);
        
        // Choosing a/c.jpg after a/b.jpg keeps folder a loaded and only moves the selection; the
        // flag is false when the selection is the folder itself.
        if (dir.equals(previous)) {
            thumb.selectPhotos(photosToSelect, ! file.isDirectory());
            return;
        }
        
        thumb.clear();
        thumb.addPhotosIn(dir, false);
        thumb.selectPhotos(photosToSelect, ! file.isDirectory());
        previous = dir;
    }

    public void handleMultiSelection(List files) 
    {
        // List.equals compares elements, so the same files in the same order skip the reload.
        if (thumb == null || files.equals(previous)) return;
        thumb.clear();
        thumb.addPhotosIn(files, false);
        thumb.selectPhotos(files, true);
        previous = files;
    }
}
