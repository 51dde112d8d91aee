package cbg.photo.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Loaded images are broadcast via this listener. Widgets with
 * image visuals will want to implement this interface (if they
 * are expecting the images to load in the background).
 * 
 */
public interface ImageLoadListener
{
    /**
     * The given image has finished loading, ensure the widget refreshes
     * if necessary to show the 'final' image in place of its default - 
     * a listener called from the loading thread should not do any significant
     * processing in-thread without ensuring it is capable of switching to the
     * widget's thread (see Display.asyncExec). An SWTException thrown
     * should indicate the widget is being disposed, and stops the loading.
     * 
     * @param imageRef
     * @param image
     */
    public void imageLoaded(String imageRef, Image image);
}
