/*
 * Keeps per-file metadata as a JDOM document stored in an XML file under the settings root.
 * Subclasses choose the file name and the root element name, how entries are indexed on load, and
 * how a blank entry is created. Paths are turned into names relative to the starting path before
 * lookup, so a relative name and its absolute path reach the same entry. updateDetails writes a
 * map of child elements into an entry, drops the entry when nothing is left, and notifies
 * registered listeners. save writes the document back.
 */
package cbg.photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class MetaRegistry {

  protected Config config;
  protected Document document;
  /**
   * Keyed by the relative names that toRelative produces.
   */
  protected Map filenameToElement;
  /**
   * Matches the normalized starting path at the start of a name; one instance is reused by
   * resetting it for each input.
   */
  protected Matcher rootMatcher;
  protected List listeners;

  /**
   * reset calls the abstract metaFilename and rootName during construction, before any subclass
   * field initializers have run.
   */
  public MetaRegistry(final Config config) {
    this.config = config;
    this.reset();
  }
  public void reset() {
    // Pattern.quote makes characters such as dots in the starting path match literally.
    this.rootMatcher = Pattern.compile("^" + Pattern.quote(Files.normalize(Config.getStartingPath()))).matcher("");
    // The index and listener list are rebuilt before loadMetadata, so the subclass hook fills a
    // fresh index; listeners registered earlier are dropped.
    this.filenameToElement = new HashMap();
    this.listeners = new LinkedList();
    this.loadMetadata();
  }

  public void save() {
    this.save(this.metaFilename());
  }

  protected abstract String metaFilename();

  protected abstract void loadMetadata(Element root);

  protected abstract Element createBlankDetailsFor(String filename);

  protected abstract String rootName();

  public void addListener(final IMetaListener listener) {
    this.listeners.add(listener);
  }

  private void save(final String metaFilename) {
    // Nothing is written while no document is loaded.
    if (this.document == null) {
      return;
    }

    File xml = new File(Config.getSettingsRoot(), metaFilename);

    try {
      FileOutputStream fileOut = new FileOutputStream (xml);
      try {
        // Output is indented by two spaces with new lines. The stream is closed in finally even
        // when output fails, and IO errors are rethrown as UncheckedIOException.
        XMLOutputter serializer = new XMLOutputter("  ", true);
        serializer.output(this.document, fileOut);
      }
      finally {
        fileOut.close();
      }
    }
    catch(IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  // Reading from file
  protected void loadMetadata() {
    File xml = new File(Config.getSettingsRoot(), this.metaFilename());
    if (!xml.exists()) {
      // no metadata file yet: start with an empty document
      this.document = new Document(new Element(this.rootName()));
      return;
    }

    try {
      SAXBuilder builder = new SAXBuilder();
      // never resolve external entities or DTDs
      builder.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });

      this.document = builder.build(xml);
      Element root = this.document.getRootElement();

      this.loadMetadata(root);
    }
    catch(JDOMException e) {
      // A parse error is printed rather than thrown, and the subclass hook is then not called.
      e.printStackTrace();
    }
  }

  protected String toRelative(String filename) {
    filename = Files.normalize(filename);

    // Check for filenames that already start with a dot instead of the base directory
    if (filename.startsWith(".")) {
      return filename;
    }

    // Example: if the normalized starting path is /photos, then /photos/a/b.jpg has its root
    // replaced by a dot, every ./ is stripped and one is added back, giving ./a/b.jpg; the root
    // itself becomes a single dot.
    this.rootMatcher.reset(filename);
    filename = this.rootMatcher.replaceFirst(".");
    filename = filename.replaceAll("\\./", "");
    if (filename.equals(".")) {
      return ".";
    }
    return "./" + filename;
  }

  public Element findDetails(String filename) {
    filename = this.toRelative(filename);
    Element element = (Element) this.filenameToElement.get(filename);
    if (element != null) {
      return element;
    }
    else if (element != null) {
      this.filenameToElement.put(filename, element);
      return element;
    }
    else {
      return null;
    }
  }

  public void updateDetails(final String filename, final Map map) {
    Element details = this.findDetails(filename);
    if (details == null) {
      details = this.createBlankDetailsFor(filename);
    }

    boolean anyChanges = false;
    Iterator iter = map.keySet().iterator();
    while(iter.hasNext()) {
      String attribute = (String) iter.next();
      String value = (String) map.get(attribute);
      // An empty value deletes that child and does not count as a change; a non-empty value
      // creates or overwrites the child.
      if (value.length() == 0) {
        details.removeChild(attribute);
      }
      else {
        Element element = details.getChild(attribute);
        if (element == null) {
          element = new Element(attribute);
          details.addContent(element);
        }
        element.setText(value);
        anyChanges = true;
      }
    }

    // The entry is stamped with the current time in milliseconds, in hex, when something was set
    // or any child still has text. Otherwise it is removed from the document and the index: for
    // example, a map of title to an empty string on an entry whose only child is title.
    if (anyChanges || !this.isBlankElement(details)) {
      details.setAttribute("date", Long.toHexString((new Date()).getTime()));
    }
    else {
      this.document.getRootElement().removeContent(details);
      this.filenameToElement.remove(this.toRelative(filename));
    }

    // Listeners hear of every update, removals included, and get the filename as passed, not its
    // relative form.
    this.fireChanged(filename);
  }

  private boolean isBlankElement(final Element details) {
    Iterator contentI = details.getChildren().iterator();
    while(contentI.hasNext()) {
      Element element = (Element) contentI.next();
      // Whitespace-only children count as blank, and an entry with no children is blank.
      if (element.getTextTrim().length() > 0) {
        return false;
      }
    }
    return true;
  }

  private void fireChanged(final String filename) {
    Iterator listenersI = this.listeners.iterator();
    while(listenersI.hasNext()) {
      IMetaListener listener = (IMetaListener) listenersI.next();
      listener.metaChanged(filename);
    }
  }
}
