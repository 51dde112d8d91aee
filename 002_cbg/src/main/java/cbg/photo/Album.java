package cbg.photo;

import cbg.photo.util.IDataIntegrity;
import cbg.photo.util.NullFileVisitor;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * <p>Represents an image album. Implements Comparator, allowing an 
 * <code>Album</code> to sort itself against another <code>Album</code> 
 * based on user preferences for order.</p>
 * 
 */
public class Album implements Comparator, Comparable, IMeta {
	/**
	 * Constructs a root <code>Album</code>.
	 * <p> Calls <code>this(root, null, visitor)</code>.</p>
	 * @param root The <code>File</code> object representing the album 
	 * 	folder.
	 * @param visitor Implements <code>IDataIntegrity</code>. Visits every
	 *   directory or file encountered through recursion, checking 
	 *   whether the file or directory has been added, removed, or 
	 *   modified.
	 */
	public Album(File root, IDataIntegrity visitor) {
		this(root, null, visitor);
	}
	
	/**
	 * <p>Constructs the album object.</p>
	 * <p>After initializing member variables:</p>
 * <ol>
 * <li>Configuration options are read from 
	 *   <code>config.xml</code> files.</li>
 * <li>
	 * The album directory is sequentially read, detecting 
	 *   and creating either subalbums or photos as necessary.
	 * </li>
	 * <li>
	 * Subalbums or photos are added to the album, respectively.
	 * </li>
	 * <li>
	 * The album is checked for changes that require its pages to be regenerated.
	 * </li>
 * </ol>
 * <p>Sub-albums are constructed recursively; only the root album
	 *   tells the visitor that scanning is done.</p>
	 * @param root The <code>File</code> object representing the album 
	 *   folder.
	 * @param parent The parent <code>Album</code>.
	 * @param visitor Implements <code>IDataIntegrity</code>; a null-object
	 *   visitor is used if null.
	 */
	public Album(File root, Album parent, IDataIntegrity visitor) {
		this.parent = parent;
		fileVisitor = (visitor == null)? NullFileVisitor.soleInstance(): visitor;
		initialize(root);
	}

	/**
	 * Uses processed configuration options and filesystem content to 
	 *   initialize album object member variables.
	 * @param dir The album directory <code>File</code> object.
	 */
	protected void initialize(File dir) {
		directory = dir;
		root = (parent == null)? this: parent.root;
		if (parent == null) title = ".";
		else 			    title = RES.under.matcher(dir.getName()).replaceAll(" "); 
		name = "";
		date = "";
		order = "";
		thumbnail = "";
		shortDescription = "";
		setLongDescription("");
		currentPage = 1;
		depth = (parent == null)?0: 1 + parent.depth;
		photos = new ArrayList();
		dirtyPhotos = new ArrayList();
		albums = new ArrayList();
		photosByFilename = new HashMap();
		albumsByDir = new HashMap();
		readConfig();
		config.getAlbumRegistry().addMetadataTo(this);
		createSorter();
		readDirectory();
		checkForChanges();
		if (isRoot()) fileVisitor.done();
	}

	/**
	 * <p>Returns reference to <code>File</code> object representing the album 
	 * path, which is the partial folder path of an 
	 *    <code>Album</code> within the scope of the
	 *   main photo directory.</p>
	 * @return <code>File</code>
	 */
	public File directoryPath() {
		if (directoryPath == null) {
			if (parent == null) directoryPath = directory;
			else 				directoryPath = Files.newFile(parent.directoryPath + "/" + directory.getName());
		}
		return directoryPath;
	}

	/**
	 * Returns the anticipated <code>index</code> file for the 
	 *   specified <code>page</code> of the <code>Album</code>.
	 * <p>The <code>index_file</code> configuration option 
	 *   is used to construct the filename for subsequent pages.</p>
	 * @param page <code>int</code> page number, -1 if indicating
	 *    result using the current member field value.
	 * @return <code>String</code>
	 */
	public String indexFile(int page) {
		if (page == -1) page = currentPage;
		String filename = config.getOption( "index_file" );
		if (page != 1) {
			Pattern re = RES.file;
			Matcher matcher = re.matcher( filename );
			matcher.lookingAt();
			filename = matcher.group(1) + "-" + (page-1) + "." + matcher.group(2);			
		}
		return filename;
	}
	
	/**
	 * Returns the index file of page <code>page</code> for use in
	 *   an HTTP link.
	 * <p>If the <code>drop_index</code> option is <code>yes</code>,
	 *    the plain index file name is replaced by an empty string.</p>
	 * @param page <code>int</code> value specifying the
	 *    album page, -1 for the current page.
	 * @return <code>String</code>
	 */
	public String indexFileLink(int page) {
		String link = indexFile(page);
		if (config.getOption("drop_index").equals("yes") && link.equals(config.getOption( "index_file" ))) 
			link = "";
		return link;
	}

	/**
	 * Chooses the comparator used to sort sub-albums, based on the
	 *   <code>sort_subalbums_by</code> option.
	 */
	public void createSorter() {
		String sortBy = config.getOption( "sort_subalbums_by" );
		final Point descending = new Point(0, 0);
		Pattern re = RES.reverse;
		String subed = re.matcher(sortBy).replaceAll("");
		descending.x = (subed.length() != sortBy.length())? -1: 1;
		sortBy = subed;
		// A name other than those below sorts by title.
		if (!sortBy.matches("filename|mtime|date|order_field")) sortBy = "title";
		if (sortBy.equals("filename")) {
			sorter = new Comparator() {
				public int compare(Object aAlbum, Object bAlbum) {
					int des = descending.x;
					return des * ((Album) aAlbum).directoryPath().compareTo(((Album) bAlbum).directoryPath());
				}
			};
		} else if (sortBy.equals("mtime")) {
			sorter = new Comparator() {
				public int compare(Object aAlbum, Object bAlbum) {
					int des = descending.x;
					Long aLong = new Long(Files.lastModified(((Album) aAlbum).directoryPath()));
					Long bLong = new Long(Files.lastModified(((Album) bAlbum).directoryPath()));
					return des * aLong.compareTo(bLong);
				}
			};
		} else if (sortBy.equals("title")) {
			sorter = new Comparator() {
				public int compare(Object aAlbum, Object bAlbum) {
					int des = descending.x;
					return des * ((Album) aAlbum).title.compareToIgnoreCase(((Album) bAlbum).title);
				}
			};
		} else if (sortBy.equals("date")) {
			sorter = new Comparator() {
				public int compare(Object aAlbum, Object bAlbum) {
					int des = descending.x;
					return des * ((Album) aAlbum).date.compareTo(((Album) bAlbum).date);
				}
			};
		} else if (sortBy.equals("order_field")) {
			sorter = new Comparator() {
				public int compare(Object aAlbum, Object bAlbum) {
					int des = descending.x;
					Album a = (Album) aAlbum;
					Album b = (Album) bAlbum;
					// albums with an order value come before those without one
					if ((a.order != null && a.order.length() != 0) || (b.order != null && b.order.length() != 0)) {
						if (a.order != null && a.order.length() != 0) {
							if (b.order != null && b.order.length() != 0) {
								return des * a.order.compareTo(b.order);
							}
							return -1;
						}
						return 1;
					}
					return 0;
				}
			};
		}
	}
	
	/**
	 * 
	 * Returns the tree page list entry for this <code>Album</code>,
	 * 	   including nested lists for its sub-albums.
	 * @return <code>String</code>
	 */
	public String treePageEntry() {
		String entry = "<li class=\"small\">" + linkToSelf() + "\n";
		if (albums.size() <= 0) return entry;		
		entry += "<ul>\n";
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album album = (Album) iter.next();
			entry += album.treePageEntry();
		}
		entry += "</ul>\n";
		return entry;
	}
	
	
	/**
	 * Returns an HTML link (<code>&lt;a href&gt;</code>) to the 
	 *   <code>Album</code>.
	 * @return <code>String</code>
	 * @see cbg.photo.Album#indexFileLink(int)
	 */
	public String linkToSelf() {
		String url = StringUtil.urlEncode(directoryPath());
		return "<a href=\"" + url + "/" + indexFileLink(-1) + "\">" + this.title + "</a>";
	}
	
	/**
	 * <p>Returns an <code>Album</code> sub-list of photos selected by the specified range.</p>
	 * @param start <code>int</code> beginning of range
	 * @param end <code>int</code> end of range
	 * @return the <code>List</code> of photos in the range
	 */
	public List getPhotoRanges(int start, int end) {
		return photos.subList(start, Math.min(end, photos.size()));
	}	
	
	/**
	 * Adds an <code>Album</code> to the album.
	 * <p>Keeps track of direct descendants for relational purposes.
	 *  Indexes <code>albumsByDir</code> to allow
	 *  fast lookup by directory.</p>
	 * @param albumToAdd The <code>Album</code> being added.
	 */
	public void addAlbum(Album albumToAdd) {
		albums.add(albumToAdd);
		albumsByDir.put(albumToAdd.directory.getName(), albumToAdd);
	}
	
	/**
	 * <p>Returns whether this <code>Album</code> is the root of the gallery.</p>
	 * @return <code>Boolean</code> whether this <code>Album</code> is the root.
	 */
	public boolean isRoot() {
		return (parent == null)? true: false;
	}

	/**
	 * Returns the HTML navigation path for this <code>Album</code>:
	 *    the year and tree links, followed by links to the parent 
	 *    albums and the title of this album, separated by dots.
	 * @return <code>String</code>
	 * @see cbg.photo.Album#treeLink(int)
	 */
	public String tree() {
		String dots = " <span class=\"treepathdots\">::</span> ";
		String tree = null;
		if (parent != null) {
			tree = treeFileLink() + dots + parent.treeLink(1);
			tree += dots + title;
		} else {
			tree = treeFileLink() + dots + title;
		}
		return tree;
	}
	
	/**
	 * Returns an HTML string representing links for the directory
	 *    tree and year listing interfaces.
	 * @return <code>String</code>
	 */
	public String treeFileLink() {
		String back = toTop();
		return "<a href=\"" + back + "cal.html\">year</a> | " 
		+ "<a href=\"" + back + "tree.html\">tree</a>";
	}

	/**
	 * Returns the total number of scanned <code>Albums</code> for this 
	 * gallery, including all sub-albums.
	 * @return <code>Integer</code>
	 * @see Album#count()
	 */
	public int albumCount() {
		int count = albums.size();
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album album = (Album) iter.next();
			count += album.albumCount();
		}
		return count;
	}
	
	/**
	 * Returns the total number of scanned <code>Photos</code> for this 
	 *    gallery, including all sub-albums.
	 * @return <code>Integer</code>
	 * @see Album#count()
	 */
	public int photoCount() {
		int count = photos.size();
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album album = (Album) iter.next();
			count += album.photoCount();
		}
		return count;
	}
		
	/**
	 * Generates and returns a HTML summary of text describing
	 *   the total count of <code>Photos</code> and <code>Albums</code>
	 *   specified by the gallery, including sub-albums.
	 * @return <code>String</code>
	 * @see Album#photoCountText()
	 * @see Album#albumCountText()
	 */
	public String count() {
		String pcount = photoCountText();
		String acount = albumCountText();
		if (pcount.length() == 0 && acount.length() == 0) return "";
		if (acount.length() == 0) return pcount;
		if (pcount.length() == 0) return acount;
		return pcount + ",&nbsp;" + acount;
	}

	/**
	 * Returns the HTML text for the number of photos, or an empty
	 *   string if there are none.
	 * @return <code>String</code>
	 */
	public String photoCountText() {
		int count = photoCount();
		if (count == 0) return "";
		if (count == 1) return "" + count + "&nbsp;photo";
		return "" + count + "&nbsp;photos";
	}

	/**
	 * Returns the HTML text for the number of sub-albums, or an empty
	 *   string if there are none.
	 * @return <code>String</code>
	 */
	public String albumCountText() {
		int count = albumCount();
		if (count == 0) return "";
		if (count == 1) return "" + count + "&nbsp;sub-album";
		return "" + count + "&nbsp;sub-albums";
	}
	
	/**
	 * Returns the current dirty flag.
	 * <p>The dirty flag is set if modifications to filesystem data would indicate
	 * regeneration of index pages.</p> 
	 * @return <code>Boolean</code>
	 */
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Generates the HTML of all sub-albums, then the index pages of this
	 *   album if it is dirty, and the pages of changed photos.
	 * <p>Prints a progress marker followed by the album path.</p>
	 * @see cbg.photo.Photo#outputHtml()
	 */
	public void outputHTML() {
		checkForChanges();
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album album = (Album) iter.next();
			album.outputHTML();
			setIsDirty(isDirty | album.isDirty);
		}
		if (isDirty) {
			outputAlbumHTML();
			if (parent != null) fileVisitor.update(Files.toAbsolute(directoryPath()));
		}
		for (Iterator iter = dirtyPhotos.iterator(); iter.hasNext(); ) {
			Photo photo = (Photo) iter.next();
			photo.outputHtml();
		}
		System.out.print((dirtyPhotos.size() > 0)?"#":isDirty?"!":".");
		System.out.println(pathInfo());
	}

	/**
	 * Sets the dirty flag if the index page is older than the metadata or
	 *   album templates, if it is missing, or if the directory has changed.
	 */
	private void checkForChanges() {
		File dir = Files.toAbsolute(directoryPath());
		File indexHtml = Files.toAbsolute(directoryPath() + "/" + "index.html");
		if (indexHtml.exists()) {
			long indexModification = indexHtml.lastModified();
			setIsDirty(metaTimestamp > indexModification || fileVisitor.getLatestAlbumTemplateChanged() > indexModification);
		} else {
			setIsDirty(isDirty|!photos.isEmpty()|(parent == null));
		}
		setIsDirty(isDirty||fileVisitor.hasDirectoryChanged(dir));
	}

	/**
	 * Returns a String containing the titles of the albums from
	 *   the root down to this <code>Album</code>, separated by
	 *   <code>&gt;</code>.
	 * @return <code>String</code>
	 */
	public String pathInfo() {
		return StringUtil.join(parentTitles(), " > ");
	}
	
	/**
	 * Returns a <code>List</code> of all parent <code>Album</code> 
	 * titles up to the root relative to this <code>Album</code>.
	 * @see Album#pathInfo()
	 * @return <code>List</code>
	 */
	public List parentTitles() {
		if (parent == null) {
			List titles = new ArrayList();
			titles.add((title == ".")?"":title);
			return titles;
		}
		List titles = parent.parentTitles();			
		titles.add(title);
		return titles;
	}		
	
	/**
	 * <p>Writes the HTML for a single album page.</p>
	 * <p>The HTML page is constructed using an <tt>AlbumTemplate</tt> object:
	 *  header, sub-album index, thumbnails and footer.</p>
	 * @param file the <code>Writer</code> stream.
	 * @param template the <code>AlbumTemplate</code>.
	 * @param thumbs the photos shown on this page.
	 * @throws IOException
	 */
	public void outputPage(Writer file, AlbumTemplate template, List thumbs) 
	throws IOException {
		file.write(template.albumHeader(this));
		outputSubalbums(file, template);
		outputThumbs(file, template, thumbs);
		file.write(template.albumFooter(this));
	}
		
	/**
	 * Writes the index entries for the sub-albums, if there are any.
	 * @param file the <code>Writer</code> stream.
	 * @param template the <code>AlbumTemplate</code>.
	 * @throws IOException
	 * @see cbg.photo.AlbumTemplate#indexEntry(Album)
	 */
	public void outputSubalbums(Writer file, AlbumTemplate template) 
	throws IOException {
		if (albums.size() <= 0) return;
		file.write(template.beginIndex());
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album album = (Album) iter.next();
			file.write(template.indexEntry(album));
		}
		file.write(template.endIndex());
	}

	/**
	 * <p>Returns this <code>Album</code> default <code>Photo</code> for use as the thumbnail
	 * for parent albums. Returns null if none.</p>
	 * <p>Uses the photo or sub-album named by the <code>thumbnail</code> setting, 
	 * otherwise the first photo in the album, otherwise the default photo
	 *   of the first sub-album that has one.</p>
	 * <p>Sets <code>defaultPhotoPath</code> to the directory of the returned photo.</p>
	 * @return <code>Photo</code>
	 */
	public Photo defaultPhoto() {
		defaultPhotoPath = directory;
		if (thumbnail.length() != 0) {
			Object[] multiReturn = recFindPhotoByPath(thumbnail);
			Photo photo = (Photo) multiReturn[0]; List paths = (List) multiReturn[1];
			if (photo != null) {
				if (paths.size() != 0) 
					defaultPhotoPath = Files.newFile(defaultPhotoPath + "/" + StringUtil.join(paths, "/")); 
				return photo;
			}
			String subpath = thumbnail.replaceAll("/$", "");
			Album subalbum = recFindAlbumByPath(subpath);
			if (subalbum != null) {
				Photo defaultPhoto = subalbum.defaultPhoto();
				defaultPhotoPath = Files.newFile(directory + "/" + subalbum.defaultPhotoPath.getPath());
				return defaultPhoto;  
			}
			else
				throw new RuntimeException("Invalid <thumbnail> setting for album "+title+": " + thumbnail);
		}
		if (photos.size() > 0) return (Photo) photos.get(0);
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album subalbum = (Album) iter.next();
			Photo subDefaultPhoto = subalbum.defaultPhoto();
			if (subDefaultPhoto != null) {
				defaultPhotoPath = Files.newFile(directory + "/" + subalbum.defaultPhotoPath.getPath()); 
				return subDefaultPhoto;
			}
		}
		return null;
	}
	
	/**
	 * Returns two-element <code>Object</code> array containing the
	 *   <code>Photo</code> and the list of sub-album directories leading to it.
	 * @param path <code>String</code> containing the user-specified photo path.
	 * @return <code>Object[]</code>
	 */
	public Object[] recFindPhotoByPath(String path) {
		if (path.startsWith("./")) path = path.substring(2);
		Pattern re = RES.slash;
		if (!re.matcher(path).find()) return new Object[]{photosByFilename.get(path), new ArrayList()};
		re = RES.path;
		Matcher matcher = re.matcher(path);
		matcher.lookingAt();
		String subalbumDir = matcher.group(1);
		String subpath = matcher.group(2);
		Album subalbum = (Album) albumsByDir.get(subalbumDir);
		if (subalbum == null)
			throw new AlbumDoesNotExist("Default thumbnail for "+title+" album specified non-existent sub-album "+subalbumDir+" !");
		Object[] multi = subalbum.recFindPhotoByPath(subpath);
		List subpaths = new ArrayList();
		subpaths.add(subalbumDir);
		if (!subalbumDir.equals("")) subpaths.addAll((List) multi[1]);
		return new Object[]{multi[0], subpaths};
	}
	
	/**
	 * Iterate through the sub-paths of the user-specified
	 *   path, eventually returning a sub-<code>Album</code> object
	 * matching the user-specification in the configuration file.
	 * @param path the <code>String</code> containing the user-specified photo path.
	 * @return the <code>Album</code> described by the path, or null.
	 */
	public Album recFindAlbumByPath(String path) {
		Pattern re = RES.slash;
		if (!re.matcher(path).lookingAt()) return (Album) albumsByDir.get(path); 
		re = RES.path;
		Matcher matcher = re.matcher(path);
		matcher.lookingAt();
		String subalbumDir = matcher.group(1);
		String subpath = matcher.group(2);
		Album subalbum = (Album) albumsByDir.get(subalbumDir);
		if (subalbum == null) throw new RuntimeException("Album "+directoryPath+" had no such subalbum "+subalbumDir);
		return subalbum.recFindAlbumByPath(subpath);
	}

	/**
	 * <p>Writes the thumbnails as table rows of <code>table_columns</code> entries
	 * each to the specified <code>Writer</code> stream.</p>
	 * <p>Each row is written by <code>outputRow()</code>.</p>
	 * @param file the <code>Writer</code> stream.
	 * @param template the <code>AlbumTemplate</code>.
	 * @param thumbs the photos shown on this page.
	 * @throws IOException
	 */
	public void outputThumbs(Writer file, AlbumTemplate template, List thumbs) 
	throws IOException {
		if (photos.size() == 0) return;
		int numColumns = Integer.parseInt( config.getOption( "table_columns" ) );
		int bottom = 0;
		file.write(template.beginThumbs(this));
		while (bottom < thumbs.size()) {
			int end = Math.min(bottom+numColumns, thumbs.size());
			outputRow(file, template, thumbs.subList(bottom, end), (thumbs.size() <= numColumns));
			bottom += numColumns;
		}
		file.write(template.endThumbs());	
	}
	
	/**
	 * <p>Writes one table row of thumbnails, called
	 *  from <code>outputThumbs()</code>. Also writes the photo pages
	 * unless <code>CPhoto.showAlbumOnly</code> is set.
	 *   Unless this is the only row, fills a short row with blank entries.</p>
	 * @param file <code>Writer</code> stream to which to write the HTML.
	 * @param template the dedicated <code>AlbumTemplate</code> object 
	 *    to use.
	 * @param row the photos in this row.
	 * @param onlyRow whether this is the only row on the page.
	 * @throws IOException
	 */
	
	public void outputRow(Writer file, AlbumTemplate template, List row, boolean onlyRow) 
	throws IOException {
		int numColumns = Integer.parseInt(config.getOption("table_columns"));
		// TODO : should be wrapped up inside AlbumTemplate...
		file.write("<tr align=\"left\" valign=\"bottom\">");
		for (Iterator iter = row.iterator(); iter.hasNext(); ) {
			Photo photo = (Photo) iter.next();
			file.write(template.thumbnail(photo));
			if (CPhoto.showAlbumOnly) continue;
			photo.outputHtml();
		}
		if (!onlyRow && row.size() < numColumns) {
			int extra = numColumns - row.size();
			for (int i=0; i < extra; i++) file.write(template.blankEntry());
		}
		file.write("</tr>");
	}

	/**
	 * Returns the <code>Album</code> HTTP URL, including
	 * the trailing slash.
	 * <p>The <code>index_file</code> name is appended unless the
	 *    <code>drop_index</code> option is <code>yes</code>.</p>
	 * @return <code>String</code>
	 */
	public String selfLink() {
	    String link = directoryUrl() + "/";
		if (!config.getOption("drop_index").equals("yes")) link += config.getOption( "index_file" );
		return link;
	}

	/**
	 * 
	 * @return the <code>url</code> path component for the album.
	 */
	public String directoryUrl() {
		return directory.getName();
	}


	/**
	 * <p>Generate and write out the index pages for this <code>Album</code>.</p>
	 */
	public void outputAlbumHTML() {
		AlbumTemplate template = 
			(AlbumTemplate) HTMLTemplate.get(config, AlbumTemplate.class); 
		int photosPerPage = Integer.parseInt(config.getOption( "table_columns" )) * Integer.parseInt(config.getOption( "table_rows" ));
		totalPages = photos.size()/photosPerPage;
		totalPages += (photos.size()%photosPerPage != 0)?1:0;
		int bottom = 0;
		currentPage = 1;
		do {
			List thumbs = getPhotoRanges(bottom, bottom+photosPerPage);

			String filename = indexFile(-1);
			
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(Files.fileWriterOn(directoryPath() + "/" + filename));
				outputPage(writer, template, thumbs);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try { 
					if (writer != null)
						writer.close();
				} catch (IOException e) {}
			}

			bottom += photosPerPage;
			currentPage++;
		} while (bottom < photos.size());
		currentPage = 1;
	}


	/**
	 * Returns the HTML links to the albums from the root down to
	 *  this <code>Album</code>, separated by <code>::</code>.
	 * @param depth the number of levels between this album and the current page.
	 * @return HTML <code>String</code> link.
	 */

	public String treeLink(int depth) {
		if (parent == null) 
			return backLink(depth);
		String link = parent.treeLink(depth+1);
		return link + " :: " + backLink(depth);
	}

	/**
	 * Returns the HTML link to the <code>Album</code> relative
	 *   to the current <code>Album</code>.
	 * <p>The default index page is used.</p>
	 * @param depth the number of depths away from the destination.
	 * @return HTML <code>String</code> link.
	 */
	public String backLink(int depth) {
		String back = "";
		if (depth != 0) for (int i=0; i < depth; i++) back = back + "../";
		back += indexFileLink(-1);
		if (back.length() == 0) back = ".";
		return "<a href=\"" + back + "\">" + title
		+ "</a>";
	}
	
	/**
	 * Returns HTTP URL slashes used to traverse
	 *   from the current <code>Album</code> to the 
	 *  main gallery directory.
	 * @return <code>String</code>
	 */
	protected String toTop() {
		String back = "";
		if (depth != 0)
			for (int i=0; i < depth; i++) back = back + "../";
		else return back;
		return back;
	}

	/**
	 * Uses the current sort order and criteria to sort two <code>Album</code> 
	 * objects.
	 * <p>Returns -1 if either argument is not an <code>Album</code>.</p>
	 * @param o1
	 * @param o2
	 * @return <code>int</code> representing the sort ordering.
	 */
	public int compare(Object o1, Object o2) {
		if (o1 instanceof Album && o2 instanceof Album)
			return sorter.compare((Album) o1, (Album) o2);
		else 
			return -1;
	}
	
	/**
	 * Uses the sub-album comparator (<code>sorter</code>)
	 *   to sort the current <code>Album</code> 
	 * against the <code>Album</code> in <code>o</code>.
	 * @param o <code>Album</code> target for the sort operation.
	 * @return <code>int</code> representing the sort ordering.
	 */
	
	public int compareTo(Object o) {
		return sorter.compare(this, o);
	}

	/**
	 * Returns a relative path (<code>../</code> per level)
	 *    to the top of the site.
	 * @return <code>String</code>
	 */
	public String topLink() {
		StringBuffer link = new StringBuffer();
		for (int i=0; i < depth; i++) link.append( "../" );
		return link.toString();
	}
	
	/**
	 * <p>Returns a HTTP URL relative path describing how to
	 * navigate to the top page of the static photo gallery.</p>
	 * <p>The index page filename is elided only if 
	 * <code>drop_index</code> is set to 
	 *  <code>yes</code>.</p>
	 * @return <code>String</code>
	 */
	public String topPageLink() {
		String link = topLink();
		if (config.getOption("drop_index").equals("yes")) return link;
		return link + config.getOption( "index_file" );		
	}
	
	/**
	 * <p>Overrides <code>Object.toString()</code>.</p>
	 * @return the value of <code>directoryUrl()</code>.
	 * @see cbg.photo.Album#directoryUrl()
	 */
	public String toString() {
		return directoryUrl();
	}

	/**
	 * Reads the album directory, creating sub-albums and photos for
	 *   the entries that are not ignored, and adds them in sorted order.
	 * <p>Sub-albums without photos or sub-albums of their own are skipped.</p>
	 */
	protected void readDirectory() {
		Map globalIgnoreList = config.getGlobalIgnoreList(directoryPath().getPath());
		Map ignoreList = config.localIgnoreList(directoryPath().getPath());
		List photos = new ArrayList();
		List subalbums = new ArrayList();
		String [] entries = Files.list(directoryPath());
		if (entries == null || entries.length == 0) return;
		for (int i=0; i<entries.length; i++) {
			String entry = entries[i];
			String entryPath = directoryPath() + "/" + entry;
			if (globalIgnoreList.containsKey(entry)) continue;
			if (ignoreList.containsKey(entry)) continue;
			boolean fileHasChanged = fileVisitor.visit(Files.toAbsolute(entryPath));
			if (Files.isThumbnail(entry)) continue;
			if (Files.isDirectory(entryPath)) {
				subalbums.add(new Album(Files.newFile(entry), this, fileVisitor));
			} else if (Files.isImageFile(entry)) {
				Photo photo = createPhoto(entry);
				photos.add(photo);
				if (fileHasChanged) WhatsNew.soleInstance().addNew(photo);
			}
		}
		Collections.sort(subalbums);
		for (Iterator iter = subalbums.iterator(); iter.hasNext(); ) {
			Album subalbum = (Album) iter.next();
			if (subalbum.albums.size() <= 0 && subalbum.photos.size() <= 0) continue;
			addAlbum(subalbum);
		}
		Collections.sort(photos);
		for (Iterator iter = photos.iterator(); iter.hasNext(); ) {
			Photo photo = (Photo) iter.next();
			addPhoto(photo);
		}
	}
	
	/**
	 * Adds a <code>Photo</code> to the current album, making
	 * a bidirectional link to the photo that precedes it. It also
	 * indexes <code>photosByFilename</code> for quick
	 *   retrieval by filename.
	 * <p>Member variables <code>nextPhoto</code> of the last photo and 
	 * <code>prevPhoto</code> of <code>photoToAdd</code> are set.</p>
	 * @param photoToAdd The photo being added to the album.  
	 */
	public void addPhoto(Photo photoToAdd) {
		if (photos.size() > 0) {
			Photo last = (Photo) photos.get(photos.size()-1);
			last.nextPhoto = photoToAdd;
			photoToAdd.prevPhoto = last;
		}
		photoToAdd.parent = this;
		photos.add(photoToAdd);
		photosByFilename.put(photoToAdd.filename, photoToAdd);
	}
	
	/**
	 * Adds all the <code>Photo</code> objects in the album 
	 * (and sub-albums) to the <code>PhotoMap</code> specified by <code>photoMap</code>.
	 * @param photoMap
	 */
	public void addPhotosTo(PhotoMap photoMap) {
		photoMap.addPhotos(photos);
		for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
			Album album = (Album) iter.next();
			album.addPhotosTo(photoMap);
		}
	}
	
	/**
	 * <p>Creates the <code>Photo</code> for a directory entry and adds its
	 * metadata. Photos whose HTML must be regenerated are remembered.</p>
	 * @param entry the file name of the photo.
	 * @return <code>Photo</code>
	 */
	protected Photo createPhoto(String entry) {
		Photo photo = new Photo(entry, directoryPath.getPath(), config);
		config.getPhotoRegistry().addMetadataTo(photo);
		if (photo.isHtmlDirty()) {    
			dirtyPhotos.add(photo);
		}
		return photo;
	}
	
	/**
	 * <p>Reads the configuration for this album.</p>
	 * <p>If <code>parent</code> is null, instantiates a new 
	 * <code>Config</code> object and parses <code>Config.CONFIG_FILE</code> into it;
	 *   otherwise the parent configuration is copied.</p>
	 * <p>If there is an album level <code>config.xml</code> file,
	 * the <code>Config.parse()</code> method is used to add configuration
	 * specific to the album level.</p>
	 */
	protected void readConfig() {
		if (parent == null) {
			config = new Config();
			config.parse(Config.CONFIG_FILE);
		} else {
			config = new Config(parent.config);
		}
		File localConfig = Files.newFile(directoryPath() + "/config.xml");
		if (Files.exists(localConfig)) {
			config.parse(localConfig);			
		}
	}

	/**
	 * Writes the tree page for this <code>Album</code>, if it is dirty.
	 */
	public void outputTreeHTML() {
		if (!isDirty) return;
		TreeTemplate treeTemplate = 
			(TreeTemplate) HTMLTemplate.get(config, TreeTemplate.class); 
		File tree = Files.newFile(directoryPath() + "/" + config.getOption("tree_file"));
		
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(Files.fileWriterOn(tree));
			out.write(treeTemplate.treeHeader());
			out.write(treeTemplate.tree(this));			
			out.write(treeTemplate.treeFooter());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}

	private boolean isDirty = false;
	private List dirtyPhotos;
	protected String title, date, order, thumbnail, shortDescription,
				  name;
	private String longDescription;
	protected int currentPage, depth;
	protected List photos, albums;
	protected Album root, parent;
	protected Comparator sorter;
	protected File directory, directoryPath;
	protected Config config;
	protected int totalPages;
	protected IDataIntegrity fileVisitor;
	protected Map photosByFilename, albumsByDir;
	protected File defaultPhotoPath; 
	protected long metaTimestamp = -1;
	
	protected void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public void setMetadataTimestamp(long timestamp) {
		this.metaTimestamp = timestamp;	
	}

    public String getLongDescription() {
		if (longDescription.length() == 0) { return shortDescription; }
		return longDescription;
	}

	protected void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

}
