package cbg.photo.ui;

import cbg.photo.RES;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Loads and twiddles {@link Image}s in a background thread.
 * 
 */
public class ThumbnailCache 
{  
    /**
     * Maps a filename to its finished thumbnail. The worker adds entries as loads finish, and
     * imageFromNow adds them directly; it is synchronized, as both threads use it.
     */
    protected Map imageByName;
    protected int thumbWidth, thumbHeight;
    protected Display display;
    protected Thread worker;
    /**
     * Guarded by queueLock; the worker waits on that lock while the queue is empty.
     */
    protected LinkedList queue; // of the filename keys to be loaded
    protected Object queueLock = new Object();
    /**
     * Set by dispose() or by an SWTException from the listener. The worker checks it only between
     * loads, so a worker waiting on an empty queue keeps waiting.
     */
    protected boolean done = false;
    /**
     * Called on the worker thread for each loaded image, so implementations must switch to the
     * display thread themselves.
     */
    protected ImageLoadListener listener;
    /**
     * A 25x25 one-bit fallback, used only when "clock.gif" cannot be obtained.
     */
    private ImageData DEFAULT_IMAGE_DATA = new ImageData(25, 25, 1,
            new PaletteData(new RGB[] { new RGB(255, 0, 0) }));
    private Image defaultImage;
    private Color color;
    
    /**
     * Creates a Thumbnailer loading thumbnails into a cache...
     * @param thumbnailWidth
     * @param thumbnailHeight
     */
    public ThumbnailCache(Display display, int thumbnailWidth, int thumbnailHeight)
    {
        this.display = display;
        this.thumbHeight = thumbnailHeight;
        this.thumbWidth = thumbnailWidth;
        imageByName = Collections.synchronizedMap(new HashMap(100));

        color = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        
        queue = new LinkedList();
        // The worker starts at once and blocks until the first name is queued.
        createThread();
    }
    
    /**
     * Draws the current placeholder centred on a thumbnail-sized canvas, then disposes it unless it
     * is the clock image CPhotoGlobal keeps for every cache. A 25x25
     * image on 100x100 lands at (37,37); an image larger than the canvas gets negative offsets and
     * is clipped. It is called only after defaultImage is set, so the getter calls here do not
     * recurse.
     */
    protected void centerDefaultImage()
    {
        Image thumb = new Image(display, thumbWidth, thumbHeight);
        GC gc = null;
        
        try {
            gc = new GC(thumb);            
            int imageWidth = getDefaultImage().getBounds().width;
            int imageHeight = getDefaultImage().getBounds().height;
    
            int centerX = (thumbWidth - imageWidth) / 2;
            int centerY = (thumbHeight - imageHeight) / 2;
    
            gc.drawImage(getDefaultImage(), 0, 0, imageWidth, imageHeight, centerX,
                    centerY, imageWidth, imageHeight);
    
        }
        finally {
            if (gc != null) gc.dispose();
            if (getDefaultImage() != null && getDefaultImage() != CPhotoGlobal.getImage("clock.gif"))
                getDefaultImage().dispose();
        }
        setDefaultImage(thumb);
    }
    
    /**
     * Returns the loading thumbnail from the cache - if not present,
     * requests the loading of the thumbnail. In the meantime, a default thumbnail
     * is returned.
     *  
     * @param absolute
     * @return
     */
    public Image imageFrom(String absolute)
    {
        // On a miss the name is queued and the placeholder returned; calls repeated before the
        // load finishes queue the name again.
        Image cached = (Image) imageByName.get(absolute);
        if (cached != null) return cached;
        return loadImage(absolute);
    }
    
    /**
     * Returns/loads the image immediately, caching it.
     * @param absolute
     * @return
     */
    public Image imageFromNow(String absolute) 
    {
        Image cached = (Image) imageByName.get(absolute);
        if (cached != null) return cached;
        // Loads on the caller's thread. A file that fails to load stores null, so the next call
        // tries again.
        cached = loadImageNow(absolute);
        imageByName.put(absolute, cached);
        return cached;
    }
    
    /** 
     * Flushes any loading requested images.
     */
    public void flushQueue()
    {
        // Drops only pending names; a name the worker has already taken is still loaded and
        // announced.
        synchronized (queueLock) {
            queue.clear();
        }
    }
    
    /**
     * Stops the loading and disposes the cached images.
     */
    public void dispose()
    {
        // Only the worker's next loop check sees done; the cached images are disposed here.
        done = true;
        synchronized (imageByName) {
            Iterator iter = imageByName.values().iterator();
            while (iter.hasNext())
            {
                Image image = (Image) iter.next();
                if (image != null) {
                    image.dispose();
                }
            }
        }
    }
    
    // set-up a thread to load images into the cache and hand-off
    private void createThread()
    {
        worker = new Thread(new Runnable() {
            public void run()
            {
                while (! done)
                {  
                    String imageToLoad  = null;
                    try {
                        synchronized (queueLock) {
                            while (queue.isEmpty()) queueLock.wait();
                            imageToLoad = (String) queue.removeFirst();
                        }
                    }
                    catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    Image image = createThumbnailFromFile(imageToLoad);
                    if (image != null) {
                        // The image is stored before the listener runs, so a refresh that calls
                        // imageFrom already finds it.
                        Image oldImage = (Image) imageByName.put(imageToLoad, image);
                        try {
                            listener.imageLoaded(imageToLoad, image);
                        }
                        catch (SWTException e) {
                            // ThumbnailWidget must be disposed...
                            done = true;
                        }
                        // The replaced image is disposed only after the listener has switched to
                        // the new one, and never when it is the shared placeholder.
                        if (oldImage != null && oldImage != getDefaultImage()) oldImage.dispose();                        
                    }
                }
            }
        }, "cbg-ThumbnailCache");
        worker.setDaemon(true); // we're background only
        worker.start();
    }

    // creates the thumbnail from the specified file, we can probably
    // just scale the Gif/JPEG, but we might want a more distinctive icon
    private Image createThumbnailFromFile(String filename) {
        // A stored "_100x100" file, or an upper-case "_320x200.JPG" file itself, is used instead
        // of the full image.
        Image thumb = checkForThumbnail(filename);
        
        int newWidth = thumbWidth;
        int newHeight = thumbHeight;
        
        // however, is this a 320x200 master ?
        Pattern scaledMaster = Pattern.compile("(?i)(.*)_320x200.(JPG|GIF|PNG)$");
        Matcher matcher = scaledMaster.matcher(filename);
        if (matcher.matches()) {
            // A stored 320x200 image is returned as is, without redrawing.
            if (thumb != null) return thumb; // we had a thumb stored for the scaled 320x200
            filename = matcher.group(1) + "." + matcher.group(2);
            newWidth = 320;
            newHeight = 200; // fixed for now..
        }
        
        Image bigImage = null;
        if (thumb != null) {
            bigImage = thumb;
        }
        else {
            try {
                bigImage = ImageDescriptor.createFromFile(null, filename).createImage(false);
            }
            catch (SWTException e) {
                System.out.println("unable to load " + filename);
                return null;
            }
            // createImage(false) answers null for a file it cannot decode
            if (bigImage == null) return null;
        }
        
        // The canvas is always newWidth x newHeight, filled with color, with the scaled image
        // centred on it. 800x600 into 100x100 scales to 100x75, drawn at (0,12).
        Rectangle imageRect = bigImage.getBounds();
        Point scaled = thumbExtent(imageRect.width, imageRect.height, newWidth, newHeight);

        // create the thumbnail
        thumb = new Image(display, newWidth, newHeight);
        GC gc = null;
        try {
            gc = new GC(thumb);            
            // can shade the background with some low alpha
            // but this is not supported everywhere...
            gc.setBackground(color);

            gc.fillRectangle(0, 0, newWidth, newHeight);
            
            int centerX = (newWidth - scaled.x) / 2;
            int centerY = (newHeight - scaled.y) / 2;
            gc.drawImage(bigImage, 0, 0, imageRect.width, imageRect.height, centerX, centerY,
                    scaled.x, scaled.y);            
        }
        finally {
            if (gc != null) gc.dispose();
            // The source, including a stored thumbnail image, is disposed because it has been
            // redrawn onto the new canvas.
            if (bigImage != null) bigImage.dispose();
        }
        
        return thumb;
    }

    /**
     * Attempts to open a matching thumbnail.
     * @param filename
     * @return null if no thumbnail, else the thumbnail.
     */
    private Image checkForThumbnail(String filename)
    {
        // RES.file group 1 is taken as the base name and group 2 as the extension; name N and
        // extension E lead to <parent>/N_100x100.E.
        Pattern re = RES.file;
        File file = new File(filename);
        if (! file.exists()) return null;
        
        String imageName = file.getName();
        // This check is case-sensitive, unlike the pattern in createThumbnailFromFile.
        if (filename.endsWith("_320x200.JPG")) {
            return ImageDescriptor.createFromFile(null, filename).createImage(false);
        }

        Matcher matcher = re.matcher(imageName);
        matcher.lookingAt(); // (force) match
        String name = matcher.group(1);
        String extension = matcher.group(2);
        String thumbName = file.getParent() + "/" + name + "_100x100." + extension;

        if (! new File(thumbName).exists()) return null;
        
        try {
            return ImageDescriptor.createFromFile(null, thumbName).createImage(false);
        }
        catch (SWTException e) {
            System.out.println("unable to load " + thumbName);
            return null;
        }
    }

    /**
     * Computes the size of the image scaled to fit the given size,
     * keeping its aspect ratio.
     * @param imageWidth
     * @param imageHeight
     * @param newWidth
     * @param newHeight
     * @return
     */
    protected Point thumbExtent(int imageWidth, int imageHeight, int newWidth, int newHeight)
    {
        // Images smaller than the target in both dimensions keep their size. Otherwise: 600x800
        // into 100x100 gives 75x100, and 1600x1200 into 320x200 gives 266x200 after truncation.
        float aspectRatio = ((float) imageWidth / (float) imageHeight);
        Point extent = new Point(imageWidth, imageHeight);
        
        // don't enlarge
        if (imageWidth < newWidth && imageHeight < newHeight) return extent;
        
        if (aspectRatio > 1) { // wider than taller
            if (aspectRatio < (float) newWidth / newHeight) { // not wider than the target
                extent.y = newHeight;
                extent.x = (int) (extent.y * aspectRatio);                
            }
            else {
                extent.x = newWidth;
                extent.y = (int) (extent.x / aspectRatio);                
            }
        }
        else {
            if (newHeight <= newWidth) {
                extent.y = newHeight;
                extent.x = (int) (extent.y * aspectRatio);                
            }
            else {
                extent.x = newWidth;
                extent.y = (int) (extent.x / aspectRatio);                
            }
        }

        return extent;
    }
    
    private Image loadImage(String filename)
    {
        // The placeholder is returned immediately; notify wakes the worker if it is waiting.
        Image thumb = getDefaultImage();
        synchronized (queueLock) {
            queue.addLast(filename);
            queueLock.notify();
        }
        
        return thumb;
    }
    
    private Image loadImageNow(String filename)
    {
        return createThumbnailFromFile(filename);
    }
    
    private void setDefaultImage(Image image)
    {
        defaultImage = image;
    }
    /**
     * Lazily takes the "clock.gif" icon, or the built-in fallback, then centres it to thumbnail
     * size.
     */
    private Image getDefaultImage()
    {
        if (defaultImage == null) {
            setDefaultImage(CPhotoGlobal.getImage("clock.gif"));
            if (defaultImage == null) {
                setDefaultImage(new Image(display, DEFAULT_IMAGE_DATA));
            }
            centerDefaultImage();
        }
        return defaultImage;
    }
    
}
