/*
 * Holds the settings of one album configuration (options, image categories, allowed and ordered
 * photo fields and the thumbnail category), together with process-wide static paths rooted at the
 * cPhoto home. A root Config is filled with defaults. A child copies its parent's values so that
 * ConfigReader, run through parse, can override them for a subtree. setCPhotoHome, or a call to
 * getCPhotoHome that defaults it, must run before a root Config is built, since the defaults store
 * TEMPLATE_DIR; setStartingDir then fixes the per-photo-root settings directory and
 * WHATS_NEW_FILE. Registries are created lazily, one per Config instance.
 */
package cbg.photo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Things that affect the configuration of cPhoto.
 *
 */
public class Config
{
	protected Properties options;
	/** Options local to this config; they are not copied from a parent config. */
	protected Properties nonInheritedOptions;
	/**
	 * Order matters: findClosestCategory steps from a requested category toward index 0, so the
	 * defaults run from smallest to original.
	 */
	protected List imageCategories;
	/**
	 * Maps a field name to Boolean.TRUE; photoFieldAllowed checks only that a key has a value.
	 */
	protected Map allowedPhotoFields;
	protected ImageCategory thumbnailType;
	protected Map globalIgnoreList;
	protected List orderedPhotoFields;
	protected PhotoRegistry registry;
    /** Starting dir where albums will be created */
    public static String startingPath;

	/* Configuration files */
	/** .cphoto */
	private static String CPHOTO_HOME;
	/** cPhoto home/CPhotoConfig.xml */
    public static File CONFIG_FILE;
	/** cPhoto home/templates */
	public static String TEMPLATE_DIR;
	/** cPhoto home/metadata */
	public static String METADATA_DIR;
	/** cPhoto home/metadata/photoset.xml */
	public static String PHOTOSETS_FILE;
	/** cPhoto home/.settings */
	public static String SETTINGS_DIR;
	/** settingsRoot/cPhotoWhatsNew.xml */
	public static String WHATS_NEW_FILE;
	public static boolean NO_UPDATE;
	/**
	 * When true, Files.dateFor takes the photo date from the EXIF creation date, falling back to
	 * the file modification time.
	 */
	public static boolean EXIF;
	public static String ImageMagickHome;
    
	/** SETTINGS_DIR plus a sanitized form of the starting path */
	protected static String settingsHome;
	private AlbumRegistry albumRegistry;

    /** Initializes the configuration variables with reasonable defaults. */
    public void initializeWithDefaults() {
        // TEMPLATE_DIR must already be set, because Properties, as a Hashtable, throws
        // NullPointerException on a null value.
        options = new Properties();
        options.put("template_dir",  TEMPLATE_DIR);
        options.put("album_file",  "album.xml");
        options.put("index_file",  "index.html");
        options.put("drop_index",  "yes");
        options.put("tree_file",  "tree.html");
        options.put("ignore_file", ".cphoto-ignore");
        options.put("table_columns", "6");
        options.put("table_rows", "4");
        options.put("thumb_width", "100");
        options.put("thumb_height", "100");
        options.put("sort_photos_by", "filename");
        options.put("sort_subalbums_by", "title");
        options.put("next_text", "Next");
        options.put("previous_text", "Previous");
        options.put("min_best_width", "321");
        options.put("min_best_height", "201");
        nonInheritedOptions = new Properties();
        imageCategories = new ArrayList();
        imageCategories.add(new ImageCategory("SMALL", "Sm", "Small", "320", "200"));
        imageCategories.add(new ImageCategory("MEDIUM", "Med", "Medium", "640", "480"));
        imageCategories.add(new ImageCategory("IMAGE", "Orig", "Original"));
        orderedPhotoFields = new ArrayList();
        allowedPhotoFields = new HashMap();
        allowedPhotoFields.put("title", Boolean.TRUE);
        allowedPhotoFields.put("order", Boolean.TRUE);
        orderedPhotoFields.add("title");
        orderedPhotoFields.add("order");
    }
    
    public Config(Config parent) {
    	if (parent == null) {
    		initializeWithDefaults();
    		return;
    	}
      // The clone keeps later option changes in the child from reaching the parent.
      options = (Properties) parent.options.clone();
        nonInheritedOptions = new Properties();
        imageCategories = new ArrayList(parent.imageCategories);
        allowedPhotoFields = new HashMap(parent.allowedPhotoFields);
        // Starts empty, unlike the allowed-field map, which is copied; the registries are not
        // carried over either.
        orderedPhotoFields = new ArrayList();
        // Calling parent.thumbnailType builds the parent's category from its thumb options if
        // needed. The child holds a copy, so thumb options parsed into the child later do not
        // change it.
        thumbnailType = (ImageCategory) parent.thumbnailType().clone();
    }


    public Config() {
        this(null);
    }

   /**
     * Changes the source of the root photo itself.
     */
    public static void setStartingDir(String startDir) {
        // Cleared so getSettingsRoot derives the directory from the new path.
        settingsHome = null;
        File photoSrc = new File(startDir);
        startingPath = photoSrc.getAbsolutePath();
        updatePhotoRootDependentValues();
    }

    public static String getStartingPath() {
        return startingPath;
    }

    public void parse(File toParse) {
        ConfigReader reader = new ConfigReader();
        reader.parse(this, toParse);
    }

    
    public List getOrderedPhotoFields() {
        return orderedPhotoFields;
    }

    public Map localIgnoreList(String dir) {
        // Reads the ignore file inside dir and matches its glob lines against the files of dir
        // itself.
        return Files.fileToHash(dir, getOption("ignore_file"), dir);
    }
    
    public PhotoRegistry getPhotoRegistry() {
    	if (registry == null) {
    		// Created on first use and reused for the life of this Config.
    		registry = new PhotoRegistry(this);
    	}
    	return registry;
    }
    
    public AlbumRegistry getAlbumRegistry() {
    	if (albumRegistry == null) {
    		albumRegistry = new AlbumRegistry(this);
    	}
    	return albumRegistry;
    }

    public boolean photoFieldAllowed(String name) {
		if (allowedPhotoFields.get(name) != null)
			return true;
		return false;
    }


    public String getOption(String key) {
        // A key set in nonInheritedOptions hides the inherited value: with drop_index yes in
        // options and no in nonInheritedOptions, the result is no.
        if (nonInheritedOptions.containsKey(key)) {
            return nonInheritedOptions.getProperty(key);
        }
        return options.getProperty(key);
    }


    /**
     * The global ignore list, read from the ignore file in the cPhoto home, is cached in this config object.
     */
    public Map getGlobalIgnoreList(String local) {
        // Built on the first call, so the local argument only counts then; later calls return the
        // same map whatever they pass.
        if (globalIgnoreList == null)
            globalIgnoreList = Files.fileToHash(getCPhotoHome(), getOption("ignore_file"), local);
        return globalIgnoreList;
    }

    public ImageCategory thumbnailType() {
        // Built once from the thumb options current at the first call, so the config must be
        // parsed before this is called.
        if (thumbnailType == null) {
            String width = getOption("thumb_width");
            String height = getOption("thumb_height");
            thumbnailType = new ImageCategory("THUMBNAIL", "Thumb", "Thumbnail", width, height);
        }
        return thumbnailType;
    }

    
    public static void setCPhotoHome(String cPhotoHome) {
   	 CPHOTO_HOME = cPhotoHome;
        // Set before createCPhotoHome, which prints it and deletes it on failure; whether this
        // file exists is all that decides if the templates are unpacked.
        CONFIG_FILE = new File(cPhotoHome + "/" + "CPhotoConfig.xml");
        if (!CONFIG_FILE.exists()) {
            createCPhotoHome();
        } 
        TEMPLATE_DIR = cPhotoHome + "/" + "templates";
        METADATA_DIR =cPhotoHome + "/" + "metadata";
        PHOTOSETS_FILE = METADATA_DIR + "/" + "photoset.xml";
        SETTINGS_DIR = cPhotoHome + "/" + ".settings";
        // Cleared so that getSettingsRoot rebuilds the settings directory in the new home.
        settingsHome = null;
        File settingsDir = new File(SETTINGS_DIR);
        // mkdir creates one level only; the home exists by now, either because the config file was
        // found or because createCPhotoHome made its templates directory.
        if (!settingsDir.exists())
        	settingsDir.mkdir();
        // Without a starting path getSettingsRoot would throw, so WHATS_NEW_FILE is left as it
        // was.
        if (getStartingPath() == null)
            return;
        updatePhotoRootDependentValues();        	
        }

    /** Unpacks the bundled default templates into the cPhoto home. */
    private static void createCPhotoHome() {
        System.out.println("cPhoto template files [" + CONFIG_FILE + "] do not exist, creating ...");
        File home = new File(CPHOTO_HOME);
        File templates = new File(home, "templates");
        if (!templates.exists())
            templates.mkdirs();
        // Looked up on the classpath; when it is absent, only the empty templates directory has
        // been created.
        URL url = Config.class.getResource("/defaults/templates.zip");
        if (url == null) {
            System.out.println("unable to find default template files. Unable to continue.");
            return;
        }
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {
            BufferedInputStream content = new BufferedInputStream((InputStream)url.getContent());
            zis = new ZipInputStream(content);
            ZipEntry entry;
            while((entry = zis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[2048];
                File toWrite = new File(home, entry.getName());
                // Entries already on disk are skipped, so existing files in the home are never
                // overwritten.
                if (toWrite.exists())
                    continue;
                if(entry.isDirectory()) {
                    toWrite.mkdirs();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(toWrite);
                dest = new BufferedOutputStream(fos, 2048);
                // ZipInputStream.read returns -1 at the end of the current entry, not at the end
                // of the archive.
                while ((count = zis.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            // Without the config file the next run unpacks the templates still missing.
            CONFIG_FILE.delete();
        }
        finally {
            try {
                if (dest != null) dest.close();
                if (zis != null) zis.close();
            } catch (IOException e) {}
        }
    }

    private static void updatePhotoRootDependentValues() {
        // Requires a starting path, since getSettingsRoot derives the directory from it.
        WHATS_NEW_FILE = getSettingsRoot()+"/cPhotoWhatsNew.xml";
    }

    /** Defaults the cPhoto home to user.home/.cphoto when it has not been set. */
    public static String getCPhotoHome() {
        if (CPHOTO_HOME == null)
            setCPhotoHome(System.getProperty("user.home") + "/" + ".cphoto");
        return CPHOTO_HOME;
    }

    public static String getSettingsRoot() {
    	// Cached until setStartingDir or setCPhotoHome clears it. The starting path and SETTINGS_DIR
    	// must be set first; with no starting path, replaceAll is called on null and throws.
    	if (settingsHome == null) {
			String path = getStartingPath();
			// A path such as C:\photos\2004 becomes C..photos.2004 here, and C.photos.2004 after
			// the next line collapses runs of dots.
			path = path.replaceAll("[//:\\\\]", ".");
			path = path.replaceAll("[.]{2,}", ".");
			settingsHome = SETTINGS_DIR + "/" + path;
			File dir = new File(settingsHome);
			if (!dir.exists()) {
				dir.mkdirs();
			}
    	
    	}
		return settingsHome;
    }
}
