package cbg.photo.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Tracks which files changed since the previous run. Implementations may return null lists and -1
 * times when nothing is tracked.
 */
public interface IDataIntegrity {

	/**
	 * @param file
	 * @return true if the file has been changed or inserted.
	 */
	public boolean visit(File file);

	/**
	 * Files that are new in this cache in relation to the old cache.
	 */
	public List getNewFiles();

	/**
	 * Files that have changed in relation to the old cache. New and
	 * removed files are not part of this and are reported
	 * separately.
	 */
	public List getChangedFiles();

	/**
	 * Files that have been removed in relation to the old cache.
	 */
	public List getRemovedFiles();

	/**
	 * Write the files to disk.
	 */
	public void store() throws IOException;

	/**
	 * Checks, whether a directory has changed. In particular, 
	 * whether it contains changes in the files it holds. Files 
	 * within subdirectories are not part of this aspects.
	 */
	public boolean hasDirectoryChanged(File dir);

	/**
	 * Checks, whether a given year has any changes.
	 */
	public boolean hasYearChanged(Integer year);

	/**
	 * @return the time of the last change in the template files
	 * for the album page.
	 */
	public long getLatestAlbumTemplateChanged();

	/**
	 * @return the time of the last change in the template files
	 * for the calendar pages.
	 */
	public long getLatestCalendarTemplateChanged();

	/**
	 * Update the key for the filenames.
	 */
	public void update(File file);

	/**
	 * Assume that all files have been parsed and do the final
	 * consistency check.
	 */
	public void done();

}
