package cbg.photo.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implementation that tracks nothing: every query answers false, null or -1, and store, update and
 * done do nothing.
 */
public class NullFileVisitor implements IDataIntegrity {

	/**
	 * Private, so me is the only instance, reached through soleInstance.
	 */
	private NullFileVisitor() {
		// nothing done
	}

	
	protected static NullFileVisitor me = new NullFileVisitor();
	/**
	 * @return the shared instance
	 */
	public static NullFileVisitor soleInstance() {
		return me;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#visit(java.io.File)
	 */
	public boolean visit(File file) {
		return false;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#getChangedFiles()
	 */
	public List getChangedFiles() {
		// Returns null rather than an empty list, so callers must check before iterating.
		return null;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#getNewFiles()
	 */
	public List getNewFiles() {
		return null;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#getRemovedFiles()
	 */
	public List getRemovedFiles() {
		return null;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#store()
	 */
	public void store() throws IOException {
		// nothing done ever
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#hasDirectoryChanged(java.io.File)
	 */
	public boolean hasDirectoryChanged(File dir) {
		return false;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#hasYearChanged(java.lang.Integer)
	 */
	public boolean hasYearChanged(Integer year) {
		return false;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#update(java.io.File)
	 */
	public void update(File file) {
		// nothing at all
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#getLatestAlbumTemplateChanged()
	 */
	public long getLatestAlbumTemplateChanged() {
		// -1, whereas FlatChecker yields 0 when no template file exists.
		return -1;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#getLatestCalendarTemplateChanged()
	 */
	public long getLatestCalendarTemplateChanged() {
		return -1;
	}
	/* (non-Javadoc)
	 * @see cbg.photo.util.IDataIntegrity#done()
	 */
	public void done() {
		// nothing.
	}

}
