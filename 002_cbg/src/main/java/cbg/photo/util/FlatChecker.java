package cbg.photo.util;

import cbg.photo.Config;
import cbg.photo.Files;
import cbg.photo.RES;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Detects new, changed and removed files by comparing the current walk against the
 * path-to-modification-time map kept in cache.data from the previous run.
 */
public class FlatChecker implements IDataIntegrity {

	/** The directory to store the data */ 
	protected File root;
	
	/** map of files. Key: filename, value: time/date in long hex  */
	protected Map files;
	
	/** files from the previous run that have not been visited yet */ 
	protected Map seen;

	/** newly inserted files (name-> last modified) */
	protected Map newFiles;
	
	/** changed files (updated) (name-> last modified) */
	protected Map changedFiles;

	/** marks, whether the files merge is done */
	protected boolean done = false;

	/** Cache new files */
	protected List newCache;
	/**
	 * Cache changed files
	 */
	protected List changedCache;
	/**
	 * Cache removed files
	 */
	protected List removedCache;
	
	/** paths of changed directories */
	protected Set changedDirs;

	/** years that have changes */
	protected Set changedYear;

	/** the year of each added or changed file (name -> year), kept in cache.data with files */
	protected Map years;

	/**
	 * @param root the root directory, in which the old files list is stored.
	 * If it doesn't exist, it is created.
	 */
	@SuppressWarnings("boxing")
	public FlatChecker(File root) {
		this.root = root;
		// mkdir creates only the last directory level, so the parent of root must already exist.
		if (!root.exists())
			root.mkdir();

		newFiles = new HashMap/*<String, String>*/();
		changedFiles = new HashMap/*<String, String>*/();
		changedDirs = new HashSet/*<String>*/();
		changedYear = new HashSet/*<Integer>*/();
		// Must run before any visit, since it creates files and seen.
		loadChanges();
		checkTemplateFiles();
	}

	/**
	 * Determines the latest modification times of the album and calendar templates.
	 */
	private void checkTemplateFiles() {
		File templateHome = new File(Config.TEMPLATE_DIR);
		//album
		long latest = 0;
		// Keeps the latest modification time; a missing template reports 0 and so never raises the
		// value.
		latest = Math.max(latest, new File(templateHome, "album.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "image.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "shared.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "tree.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "whatsnew.xml").lastModified());
		setLatestAlbumTemplate(latest);

		//calendar
		latest = 0;
		latest = Math.max(latest, new File(templateHome, "cal.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "imageYear.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "year.xml").lastModified());
		latest = Math.max(latest, new File(templateHome, "yearAlbum.xml").lastModified());
		setLatestCalendarTemplate(latest);
		
	}
	private void setLatestCalendarTemplate(long latest) {
		this.latestCalendarTemplate = latest;
	}

	private void setLatestAlbumTemplate(long latest) {
		this.latestAlbumTemplate = latest;
	}

	/**
	 * @param file the file to record as added or changed
	 */
	@SuppressWarnings("boxing")
	public void add(File file) {
		// The time is stored as a hex string, e.g. 255 ms becomes "ff"; visit parses it back with
		// radix 16.
		files.put(file.getAbsolutePath(), Long.toHexString(file.lastModified()));
		changedDirs.add(file.getParent());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(file.lastModified());
		// The year comes from the modification time in the default time zone, or for a photo
		// from its date as the calendar pages use it (EXIF creation date when enabled).
		if (Config.EXIF && Files.isImageFile(file.getName()))
			cal = Files.dateFor(file.getPath());
		changedYear.add(cal.get(Calendar.YEAR));
		years.put(file.getAbsolutePath(), cal.get(Calendar.YEAR));
	}
	
	//-------------- IDataIntegrity ---------------------------------------------------------

	
	/**
	 * @param file
	 * @return true if the file has been changed or inserted.
	 */
	@SuppressWarnings("boxing")
	public boolean visit(File file) {
		// html files created by us are skipped;
		// they are not added to the files database.
		RES.anyHtml.reset(file.getName());
		// Matching names return before seen or the maps are touched.
		if (RES.anyHtml.lookingAt())
			return false;
		// Removing from seen marks the file as visited; whatever is still in seen after the walk
		// counts as removed.
		String seenBefore = (String) seen.remove(file.getAbsolutePath());
		if (seenBefore == null) {
			newFiles.put(file.getAbsolutePath(), Long.toHexString(file
					.lastModified()));
			add(file);
			return true;
		} else {
			// check whether the modification time has changed
			long oldModified = Long.parseLong(seenBefore, 16);
			// Any difference in time, earlier or later, counts as a change.
			if (file.lastModified() != oldModified) {
				changedFiles.put(file.getAbsolutePath(), Long.toHexString(file
						.lastModified()));
				add(file);
				return true;
			}
			return false;
		}
	}

	/**
	 * Files that are new in this cache in relation to the old cache.
	 */
	public List getNewFiles() {
		// The list is a snapshot built on the first call; later visits do not appear in it.
		if (newCache == null)
			newCache = new ArrayList(newFiles.keySet());
		return newCache;
	}

	/**
	 * Files that have changed in relation to the old cache. New and
	 * removed files are not part of this and are reported
	 * separately.
	 */
	public List getChangedFiles() {
		if (changedCache == null)
			changedCache = new ArrayList(changedFiles.keySet());
		return changedCache;
	}

	/**
	 * Files that have been removed in relation to the old cache.
	 */	
	public List getRemovedFiles() {
		if (removedCache == null)
			removedCache = new ArrayList(seen.keySet());
		return removedCache;
	}
	
	/**
	 * Load old files from the previous run.
	 */
	private void loadChanges() {
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(new File(root, "cache.data"));
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fIn));
			files = (Map) in.readObject();
			// seen starts as a copy, so removing visited entries leaves files intact.
			seen = new HashMap(files);
			years = (Map) in.readObject();
			in.close();
			return;
		} catch (IOException e) {
			// doesn't matter. We assume there are no files there.
			// and don't need to process that. We just initialize the
			// structures with empty data.
		} catch (ClassNotFoundException e) {
			// A cache holding unknown classes is also discarded; every file is then reported as
			// new.
			e.printStackTrace();
		} finally {
			try {
				if (fIn != null) fIn.close();
			} catch (IOException e) {}
		}
		files = new HashMap(250);
		seen = new HashMap();
		years = new HashMap();
	}

	/**
	 * Write the files to disk, if any file has been added, changed or removed.
	 */
	public void store() throws IOException {
		// Skips writing when nothing was added, changed or left unvisited.
		if (changedFiles.size() != 0 || newFiles.size() != 0 || seen.size() != 0) {
			FileOutputStream fOut = new FileOutputStream(new File(root, "cache.data"));
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(fOut));
			out.writeObject(files);
			out.writeObject(years);
			out.close();
		}
	}

	/**
	 * Merge changes into the file list
	 */
	@SuppressWarnings("boxing")
	private void mergeCurrentFiles() {
		// remove nonexistant entries
		Iterator removeI = seen.keySet().iterator();
		while (removeI.hasNext()) {
			String nonexistant = (String) removeI.next();
			// The parent and the year of each removed file are marked changed so hasDirectoryChanged
			// and hasYearChanged report them.
			changedDirs.add(new File(nonexistant).getParent());
			changedYear.add(years.remove(nonexistant));
			files.remove(nonexistant);
		}
	}
	
	/**
	 * reports that this particular directory has changed or
	 * added files.
	 * @param dir the directory to check
	 * @return true if the directory has changes
	 */
	public boolean hasDirectoryChanged(File dir) {
		// Compared as the getPath string, matching the getParent values recorded, so the same path
		// form must be passed in.
		return changedDirs.contains(dir.getPath());
	}
	
	public boolean hasYearChanged(Integer year) {
		return changedYear.contains(year);
	}
	
	
	/**
	 * @return the latest modification time of the album templates
	 */
	public long getLatestAlbumTemplateChanged() {
		return latestAlbumTemplate;
	}

	private long latestAlbumTemplate;


	private long latestCalendarTemplate;

	/**
	 * @return the latest modification time of the calendar templates
	 */
	public long getLatestCalendarTemplateChanged() {
		return latestCalendarTemplate;
	}


	/**
	 * Update the key for the filenames.
	 */
	public void update(File file) {
		// Records the current time without marking the file as new or changed.
		files.put(file.getAbsolutePath(), Long.toHexString(file.lastModified()));
		seen.remove(file.getAbsolutePath());
	}

	
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#done()
	 */
	public void done() {
		done = true;
		// Must run after the walk and before store, so that files left in seen drop out of the
		// saved cache.
		mergeCurrentFiles();
	}
}
