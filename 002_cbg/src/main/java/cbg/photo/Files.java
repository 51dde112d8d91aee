package cbg.photo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pjc.exif.ExifNode;
import pjc.exif.ExifRootNode;
import pjc.exif.ExifVisitor;
import pjc.exif.JpegFile;
import pjc.exif.Tag;

/**
 * Contains all file and directory manipulation functions by cPhoto. 
 *
 */
public class Files {
	/**
	 * Base for every relative path passed to these helpers. When null, relative paths stay
	 * relative to the working directory.
	 */
	public static File relativeRoot;
	
	static class JPEGExifVisitor implements ExifVisitor {
		Date creationDate;

		public void end(ExifNode node, int level) {
		}

		public void start(ExifNode node, int level) {
			// Only tags whose name starts with Creation date are parsed, using the EXIF form
			// yyyy:MM:dd HH:mm:ss.
			if (node.getName().indexOf("date") != 0 && node.getName().startsWith("Creation date")) {
				String dateString = ((Tag)node).getDisplayValue();
				SimpleDateFormat format;
				format = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
				format.applyPattern("yyyy:MM:dd HH:mm:ss");
				try {
					creationDate = format.parse(dateString);
					// abort the visit once the creation date is found
					throw new RuntimeException();
				} catch (ParseException e) {
					// the caller falls back to the file mod time
					e.printStackTrace();
				}
			}
		}
		
		private boolean hasCreationDate() {
			if (creationDate != null)
				return true;
			return false;
		}
		
		private Date getCreationDate() {
			return creationDate;
		}
	}
	
	/**
	 * Creates a File for the given pathname, without resolving it against relativeRoot.
	 * @param relativePathname the pathname of the file.
	 */
	public static File newFile(String relativePathname) {
		return new File(relativePathname);
	}

	
		/**
	 * Wraps the File.exists() functionality, but the method is generic enough to be used
	 * for any file operation.
	 * @param location path of the file system object to test.
	 * @return true if exists, false otherwise.
	 */
	public static boolean newFileExists(String location) {
		// Resolved against relativeRoot despite the name.
		return toAbsolute(location).exists();
	}

	/**
	 * Wraps the File.exists() functionality, but the method is generic enough to be used
	 * for any file operation.
	 * @param relative file relative to relativeRoot.
	 * @return true if exists, false otherwise.
	 */
	public static boolean exists(File relative) {
		return toAbsolute(relative).exists();
	}
	
	public static long lastModified(String relative) {
		return lastModified(toAbsolute(relative));
	}
	
	public static long lastModified(File relative) {
		return toAbsolute(relative).lastModified();
	}
	

	/**
	 * Determines whether the dest file doesn't exist or the source file is newer than the dest file.
	 * @param sourceAbsolute Full pathname to source path.
	 * @param destRelative Path of the destination file.
	 * @return true if the dest file does not exist or the source file is newer, false otherwise.
	 */
	public static boolean needsNewerFile(File sourceAbsolute, File destRelative) {
		// Unlike most helpers here, both files are used as given and are not resolved against
		// relativeRoot.
		if (!destRelative.exists())
			return true;
		if (destRelative.lastModified() < sourceAbsolute.lastModified())
			return true;
		return false;		
	}
	
	public static void copy(String name, File sourceFile, List destDirs) {
		Iterator iter = destDirs.iterator();
		while (iter.hasNext()) {
			File destDir = (File)iter.next();
			Files.copy(name, sourceFile, destDir);
		}
	}
	
	public static String normalize(String path) {
		return path.replace('\\', '/');
	}
	
	public static FileWriter fileWriterOn(File relativeFile) throws IOException {
		return new FileWriter(toAbsolute(relativeFile));
	}
	
	public static FileWriter fileWriterOn(String relativeFile) throws IOException {
		return new FileWriter(toAbsolute(relativeFile));
	}
	
	public static FileReader fileReaderOn(File relativeFile) throws IOException {
		return new FileReader(toAbsolute(relativeFile));
	}
	
	/**
	 * Gets the date of the photo: the EXIF creation date if enabled, otherwise the file mod time.
	 */
	public static CalendarJ dateFor(String relative) {
		// Config.EXIF is static, so it applies to every album.
		if (Config.EXIF)
			return exifFromFile(relative);
		else
			return dateFromFile(relative, new CalendarJ());		
	}
	
	private static CalendarJ exifFromFile(String relative) {
		CalendarJ cal = new CalendarJ();
		
    	JPEGExifVisitor visitor = new JPEGExifVisitor();
    	try {
			JpegFile[] files = {new JpegFile(toAbsolutePath(relative))};
			ExifRootNode rootNode = new ExifRootNode(Arrays.asList(files));
			try {
				// The visitor throws a RuntimeException to stop once the creation date is found.
				// Any RuntimeException ends the visit, and when no date was set the file mod time
				// is used.
				rootNode.visit(visitor);
			}
			catch (RuntimeException e) {
				if (visitor.hasCreationDate()) {
					cal.setTime(visitor.getCreationDate());
					return cal;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Reached when the visit finishes without a date or the JPEG cannot be read.
    	return dateFromFile(relative, cal);
	}
	
	private static CalendarJ dateFromFile(String relative, CalendarJ cal) {
		cal.setTimeInMillis(toAbsolute(relative).lastModified());
		return cal;
	}
	
	/**
	 * Compares the mod date of the source file with the mod date of the dest file.
	 * If the dest file does not exist or its mod date is less than the mod date of the source file
	 * then copy is invoked. Otherwise it isn't.
	 * 
	 * @param name name of the file in the destDir to copy to
	 * @param sourceFile java.io.File object of the source file
	 * @param destDir absolute path to the destination directory.
	 */
    public static void copy(String name, File sourceFile, File destDir)
   {
	 	File destFile = new File(destDir, name);
	    if (!destDir.exists()) {
	    	destDir.mkdirs();
	    }
	    // A destination at least as new as the source is kept. Copying the source's timestamp
	    // below makes the next run skip the file.
	    if (destFile.exists() && destFile.lastModified() >= sourceFile.lastModified()) {
	   		return;
	   	}
	    if (destFile.exists() && destFile.isFile())
	    	destFile.delete();

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
   		    in = new FileInputStream(sourceFile);
   		    out = new FileOutputStream(destFile);
   		    byte[] buffer = new byte[8192];
   		    int count = 0;
   		    // The first pass writes zero bytes. After that, each chunk is written before the next
   		    // read, and the -1 read ends the loop without a write.
   		    do {
   			  out.write(buffer, 0, count);
   			  count = in.read(buffer, 0, buffer.length);
   		    } while (count != -1);
   		    in.close();
   		    out.close();
   		    destFile.setLastModified(sourceFile.lastModified());
   	   }
       catch (FileNotFoundException fnfe) {
   		   fnfe.printStackTrace();
   	   } catch (IOException ioe) {
   		   ioe.printStackTrace();
   	   } finally {
   		   try {
   			   if (in != null) in.close();
   			   if (out != null) out.close();
   		   } catch (IOException e) {}
   	   }

   }

	/**
	 * @return returns true or false if specified relative path is a directory or not.
	 */
	public static boolean isDirectory(String relativeFile) {
		return toAbsolute(relativeFile).isDirectory();
	}
	
	/**
	 * @return true or false if it is a thumbnail
	 */
	public static boolean isThumbnail(String entry) { 
		Pattern re = RES.thumb;
		// Matches only at the start of the name.
		return re.matcher(entry).lookingAt();
	}
	
	/**
	 * turns a local file of ignored files into a hash, 
	 * with each map containing the file path of the file to ignore and true as the 
	 * value of the map entry.
	 * @param dirOfIgnoreFile The path of the directory where the ignore file lives.
	 * @param ignoreFilename Only the filename part of the ignoreFile (not the pathname). As per cPhotoConfig.xml.
	 * @param rootToSearch directory in which glob patterns of the ignore file are matched.
	 * @return map of the names to ignore, each mapped to true.
	 */
	public static Map fileToHash(String dirOfIgnoreFile, String ignoreFilename, String rootToSearch) {
		   Map map = new HashMap();
		   File file = newFile(dirOfIgnoreFile + "/" + ignoreFilename);
		   if (!Files.exists(file))
			   return map;
		   // A missing file gives an empty map; a read error returns the entries gathered so far.
		   try {
			   BufferedReader reader = new BufferedReader(Files.fileReaderOn(file));
			   String toIgnore;
			   Pattern re = RES.starQuestion;
			   while ((toIgnore = reader.readLine()) != null) {
				   // Lines matching RES.starQuestion become a pattern and are expanded against
				   // rootToSearch when the file is read, so files added later are not in the map.
				   // Other lines are kept verbatim.
				   if (re.matcher(toIgnore).find()) {
					    File dirToSearch = new File(rootToSearch);
					     final Pattern glob = Pattern.compile(StringUtil.convertSimplePattern(toIgnore));
					     String matchedFiles[] = Files.list(dirToSearch, 
					 	    		new FilenameFilter() {
					 	    			public boolean accept(File loc, String name) {
					 	    				// lookingAt matches from the start of the name and
					 	    				// need not reach its end.
					 	    				return glob.matcher(name).lookingAt();	
					 	    			}
					 	    		});
					     for (int i=0; i < matchedFiles.length; i++) {
					    	 String matchedFile =  matchedFiles[i];
					    	 map.put(matchedFile, Boolean.TRUE);
					     }
				   }
				   else
					   map.put(toIgnore, Boolean.TRUE);
			   }
		   } catch (FileNotFoundException e1) {
			} catch (IOException e1) {
			}
		   return map;
	}

    public static String[] list(File file, FilenameFilter filter) {
    	return toAbsolute(file).list(filter);
    }


	/**
	 * Takes a File relative to relativeRoot and returns the absolute File path.
	 * @param relative
	 * @return the absolute path as a File
	 */
	   public static File toAbsolute(File relative) {
		   // Absolute paths pass through unchanged.
		   if (relative.isAbsolute())
			   return relative;
		   return new File(relativeRoot, relative.getPath());
	   }
	   
	   /**
	    * Takes a path relative to relativeRoot and returns the 
	    * absolute File path.
	    * @param relative
	    * @return the absolute path as a File
	    */
	   public static File toAbsolute(String relative) {
		   return toAbsolute(newFile(relative));
	   }
	   
	   /**
	    * Takes a path relative to relativeRoot and returns the 
	    * absolute File path.
	    * @param relative
	    * @return the absolute path as a string
	    */
	   public static String toAbsolutePath(String relative) {
		   return toAbsolute(relative).getAbsolutePath();
	   }

	   /**
	    * does the filename match: jpg, png, gif, jpeg
	    * @param entry
	    * @return true if the extension is one of those, false otherwise
	    */
	public static boolean isImageFile(String entry) {
		int lastDot = entry.lastIndexOf(".");		
		// Needs at least one character after the last dot: photo.JPG passes, while photo. and jpg
		// do not.
		if (lastDot != -1 && lastDot+1 < entry.length()) {
			String extenstion = entry.substring(lastDot+1, entry.length());
			if (extenstion.equalsIgnoreCase("jpg") || extenstion.equalsIgnoreCase("png") 
					|| extenstion.equalsIgnoreCase("gif") 
					|| extenstion.equalsIgnoreCase("jpeg")) {
					return true;
			}
		}
		return false;
	}
	
	/**
	 * @return array of image and directory files that need to be considered when processing albums.
	 * does not inlcude image files that are thumbnails, but it does include image files thta are regular images.
	 */
	public static File[] imagesAndDirectoriesIn(File dir, final FilenameFilter fileFilter) {
		return dir.listFiles(new FilenameFilter() {

			public boolean accept(File directory, String filename) {
				// Directories are always kept, and fileFilter is applied only to images that are
				// not thumbnails. dir is listed as given, not resolved against relativeRoot.
				if (new File(directory, filename).isDirectory())
					return true;
				if (Files.isImageFile(filename)) {
					if (Files.isThumbnail(filename))
						return false;
					else
						if (fileFilter == null)
							return true;
						else
							return fileFilter.accept(directory, filename);
				}

				return false;
			}
			
		});
	}

    public static long length(File relative) {
		return toAbsolute(relative).length();
	}

    public static String[] list(File file) {
    	return toAbsolute(file).list();
    }

}
