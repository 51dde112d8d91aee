package cbg.photo.util;

import cbg.photo.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class FileCopier {
	
	protected File source;
	protected File dest;
	
	/**
	 * Do the work
	 * @param sourceDir the source directory (the current directory is assumed for relative paths)
	 * @param dest destination directory name
	 * @param xmlName name of the xml file containing directory structure info.
	 */
	public void go(String sourceDir, String dest, String xmlName) {
		// Arguments are checked in the order dest, xml, source; only the first missing one is
		// reported and nothing is copied.
		if (dest == null) {
			printDestRequired();
			return;
		}
		
		if (xmlName == null) {
			printXmlRequired();
			return;
		}
		
		if (sourceDir == null) {
			printSourceRequired();
			return;
		}
		source = new File(sourceDir);
		// Start time for the message at the end, which covers parsing and all copies.
		long start = System.currentTimeMillis();
		this.dest = new File(dest);
		File xmlFile = new File(xmlName);
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(xmlFile);
			Element root = doc.getRootElement();
			// Only direct "file" children of the root are processed; other elements are ignored.
			List files = root.getChildren("file");
			Iterator iter = files.iterator();
			while (iter.hasNext()) {
				Element fileE = (Element) iter.next();
				copyFile(fileE);
			}
		} catch (JDOMException jd) {
			// Parse errors are printed, not rethrown, so the timing line below still runs.
			jd.printStackTrace();
		}
		System.out.println((System.currentTimeMillis() - start)
				+ " ms to read xml and copy files");
	}

	public void printDestRequired() {
		System.out.println("A destination directory is required.");
	}

	public void printSourceRequired() {
		System.out.println("A source directory is required.");
	}

	/**
	 * Copies the file described by the element into all of its destination directories.
	 * @param fileElement the file element
	 */
	public void copyFile(Element fileElement) {
		String name = fileElement.getAttributeValue("name");
		// Each file element is expected to have a source child with a path attribute.
		String sourcePath = fileElement.getChild("source").getAttributeValue(
				"path");
		List destdirElements = fileElement.getChildren("destdir");
		List/*<File>*/ destdirs = new ArrayList/*<File>*/(destdirElements.size());

		Iterator iter = destdirElements.iterator();
		while (iter.hasNext()) {
			Element destdir = (Element) iter.next();
			// Each destdir path is resolved against dest, e.g. dest "out" and path "2005/a" give
			// out/2005/a.
			destdirs.add(new File(dest, destdir.getAttributeValue("path")));
		}

		// The source file is source, "/", the source path, then name, e.g. "src", "trips" and
		// "x.jpg" give src/trips/x.jpg.
		File toCopy = new File(source + "/" + sourcePath, name);

		// A missing source file is reported and skipped, so the remaining elements are still
		// copied.
		if (!toCopy.exists()) {
			System.out.println("File " + toCopy.getAbsolutePath() + " does not exist.");
			return;
		}
		Files.copy(name, toCopy, destdirs);
	}

	public void printXmlRequired() {
		System.out.println("An xml file naming the files to copy is required.");
	}

	/** FileCopier sourceDir destDir xmlFile */
	public static void main(String[] args) {
		new FileCopier().go(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null,
				args.length > 2 ? args[2] : null);
	}
}
