/*
 * A single shared instance holds the parsed configuration, the photo and album registries (created
 * on first request), the preference store, and caches of icons, image descriptors and composed
 * overlay images. Building the instance loads the configuration from the cPhoto home and creates
 * the preferences. Icons come from the running plug-in's bundle once CPhotoPlugin exists, and
 * otherwise from the class path under /icons/. setStartingDir moves to a new photo root by
 * resetting both registries and disposing the cached overlays; disposeImages releases every cached
 * image and overlay.
 */
package cbg.photo.ui;

import cbg.photo.AlbumRegistry;
import cbg.photo.Config;
import cbg.photo.PhotoRegistry;
import cbg.photo.util.Prefs;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Overrides/The default plug-in logic to ensure we can retrieve icons in a 
 * generic manner, whether or not from a GUI context.
 */
public class CPhotoGlobal {
    /**
     * Name to created Image, filled by both getIcon and getImageInternal, so both icon paths share
     * one cache.
     */
    private Map images = new HashMap();
    /**
     * Keys are two-element lists of the base_offset name and the list of quadrant descriptors;
     * List equality compares elements, so an equal request finds the same Image.
     */
    private Map overlays = new HashMap();
    private Map imageDescriptors = new HashMap();
    
    /**
     * Built during class initialization, so loadConfig and getPrefs run the first time the class
     * is used. DEFAULT_HOME has no initializer, so the value loadConfig gives it here is not
     * overwritten later.
     */
    protected static CPhotoGlobal soleInstance = new CPhotoGlobal();
    public static String DEFAULT_HOME;
    
    protected PhotoRegistry photoRegistry;
    protected AlbumRegistry albumRegistry;
    /**
     * Stays null when the cPhoto home folder does not exist.
     */
    protected Config config;
    protected Prefs prefs;
    
    public static CPhotoGlobal getDefault() {
        return soleInstance;
    }
    
    private CPhotoGlobal() {
        loadConfig();
        getPrefs();
    }  
    
    /**
     * The store of CPhotoPreferencePage. Its "image_magick" folder is Config.ImageMagickHome, now
     * and whenever the page changes it; an empty folder means convert is found on the PATH.
     */
    public Prefs getPrefs() {
        // Created once, so the listener below is also added only once.
        if (prefs == null) {
            prefs = new Prefs(Preferences.userNodeForPackage(CPhotoGlobal.class));
            // Copies the saved value at once, before any change event arrives.
            setImageMagickHome(prefs.getString("image_magick"));
            prefs.addPropertyChangeListener(new IPropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if ("image_magick".equals(event.getProperty())) {
                        setImageMagickHome((String) event.getNewValue());
                    }
                }
            });
        }
        return prefs;
    }
    
    private static void setImageMagickHome(String home) {
        // An empty or missing value becomes null.
        Config.ImageMagickHome = home == null || home.length() == 0 ? null : home;
    }
    
    public AlbumRegistry getAlbumRegistry() {
        // Built with the config as it is on the first call, which may be null; setStartingDir
        // resets the registry rather than replacing it.
        if (albumRegistry == null) {
            albumRegistry = new AlbumRegistry(config);
        }
        return albumRegistry;
    }
    
    public PhotoRegistry getPhotoRegistry() {
        if (photoRegistry == null) {
            photoRegistry = new PhotoRegistry(config);
        }
        return photoRegistry;
    }
    
    public static void setStartingDir(String photoRoot) {
        // A null root is ignored and leaves the registries and overlays as they are.
        if (photoRoot == null) return;
        Config.setStartingDir(photoRoot);
        
        // reset
        if (getDefault().config == null) {
            // Loads the configuration now if the home folder was missing at startup.
            getDefault().loadConfig();
        }
        getDefault().getPhotoRegistry().reset();
        getDefault().getAlbumRegistry().reset();
        // Only the overlays are disposed; plain icons stay cached.
        getDefault().dispose(getDefault().overlays);
    }
    
    public Config getConfig() {
        return config;
    }
    
    protected void loadConfig() {
        // DEFAULT_HOME is set even when the folder is missing and config stays null.
        DEFAULT_HOME = Config.getCPhotoHome();
        File homeDir = new File(DEFAULT_HOME);
        
        if (! homeDir.exists()) return; // nothing to do
        // config is assigned before parsing, so a parse failure only prints the stack trace and
        // leaves a partly filled Config.
        config = new Config();
        try {
            config.parse(Config.CONFIG_FILE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private Image getIcon(String name) {
        Image image = (Image) images.get(name);
        // Only non-null images are cached, so a failed load is tried again on the next request.
        if (image == null) {
          image = ImageDescriptor.createFromFile(CPhotoGlobal.class,
              "/icons/" + name).createImage();
          if (image != null) {
              images.put(name, image);
          }
        }
        return image;
    }
    
    public static Image getOverlayed(String base, ImageDescriptor[][] overlays, Point offset) {
        // One overlay per quadrant: the first descriptor of each row (top left, top right,
        // bottom left, bottom right).
        ImageDescriptor[] quadrants = new ImageDescriptor[overlays.length];
        // Null or empty rows give a null quadrant, and any descriptors after the first in a row
        // are ignored.
        for (int i = 0; i < overlays.length; i++) {
            quadrants[i] = overlays[i] == null || overlays[i].length == 0 ? null : overlays[i][0];
        }
        // The key covers the base name, the offset and the overlay descriptors drawn. Base "a.gif"
        // and offset (2,3) give "a.gif_2_3" with the descriptors, and a null base gives "null_…".
        String name = base + "_" + offset.x + "_" + offset.y;
        List id = Arrays.asList(new Object[] { name, Arrays.asList(quadrants) });
        Image overlayed = (Image) getDefault().overlays.get(id);
        if (overlayed != null) return overlayed;
        
        // The base comes through getImage and its cache. The composed image is shared by every
        // caller with the same key and lives until disposeImages or setStartingDir, so callers
        // must not dispose it.
        overlayed = new DecorationOverlayIcon(getImage(base), quadrants, offset).createImage();
        getDefault().overlays.put(id, overlayed);
        return overlayed;
    }
    
    /**
     * Returns the image with the given key.
     */
    public static Image getImage(String name) {
        return getDefault().getImageInternal(name);
    }
    
    /**
     * Returns the image descriptor with the given key.
     */
    public static ImageDescriptor getImageDescriptor(String name) {
        return getDefault().getImageDescriptorInternal(name);
    }
    
    protected ImageDescriptor getImageDescriptorInternal(String name) {
        ImageDescriptor id = (ImageDescriptor) imageDescriptors.get(name);
        if (id == null) {
            // The source is chosen on the first request for a name and then cached, so a plug-in
            // started later does not change descriptors already stored.
            if (CPhotoPlugin.getDefault() == null) {
                id = ImageDescriptor.createFromFile(CPhotoGlobal.class,
                        "/icons/" + name);
            }
            else {
                id = CPhotoPlugin.getDefault().internalGetImageDescriptor(name);
            }
            imageDescriptors.put(name, id);
        }
        // may not exist.
        return id;
    }

    
    protected Image getImageInternal(String name) {
        if (CPhotoPlugin.getDefault() != null) {
            ImageDescriptor id = getImageDescriptorInternal(name);
            Image image = (Image)images.get(name);
            if (image == null) {
                // Creates the image from the bundle descriptor; the no-plug-in branch below uses
                // getIcon instead.
                image = id.createImage();
                images.put(name, image);
            }
            return image;
        }
        
        // fallback.
        return getIcon(name);
    }
    
    public void disposeImages() {
        // Descriptors are not disposed; only images and overlays hold resources.
        dispose(images);
        dispose(overlays);
    }
    
    private void dispose(Map theImages) {
        for (Iterator iterator = theImages.values().iterator(); iterator.hasNext();) {
            Image image = (Image) iterator.next();
            if (image != null) {
                image.dispose();
            }
        }
        // Clearing makes later requests create fresh images instead of returning disposed ones.
        theImages.clear();
    }
}
