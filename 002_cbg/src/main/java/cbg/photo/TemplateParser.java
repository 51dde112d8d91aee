/*
 * Fills a template's variables from an XML file: each child of the root element gives a variable
 * name and its trimmed text, passed to setTemplate in document order. The file location is worked
 * out from templateType and the template_dir option.
 */
package cbg.photo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/** Read in an XML file and set the values of the variables in a particular
 *  template.
 */

public class TemplateParser {
    
  protected HTMLTemplate template;
  protected File         file;
  protected Config       config;

  public void parse(HTMLTemplate aTemplate, Config config, String templateType) {
    
    template = aTemplate;
    this.config = config;
    
    // A bare name is looked up in template_dir and a name containing "/" is used as a path; ".xml"
    // is appended either way, so "image" becomes template_dir/image.xml.
    if (templateType.indexOf("/") == -1) {
      String templateDir = config.getOption("template_dir");
      file = Files.newFile(templateDir + '/' + templateType + ".xml");
    } else {
      file = Files.newFile(templateType + ".xml");
    }
    
    // A missing file stops parsing with a RuntimeException naming the absolute path.
    if (!Files.exists(file)) 
      throw new RuntimeException("Template " + file.getAbsolutePath() +
        " not found");
    
    try {
      SAXBuilder builder = new SAXBuilder();
      
      Document doc = builder.build(file);
      Element root = doc.getRootElement();
      
      List allKids = root.getChildren();
      
      for (Iterator iter = allKids.iterator(); iter.hasNext();) {
        Element child = (Element)iter.next();
        
        String name  = child.getName();
        String text  = child.getTextTrim();
        
        template.setTemplate(name, text);
      }        
    } catch (JDOMException e) {
      // Parsing happens before any value is set, so a parse error is printed and returns with no
      // values set.
      e.printStackTrace();
    }
  }
}
