/*
 * Reads an XML config file into an existing Config, writing its option, image category and photo
 * field members directly. Options overwrite entries in the inherited options set rather than the
 * non-inherited one. The first listed image category replaces the inherited category list and
 * later ones are appended. Listed photo fields are added to the allowed set and placed ahead of
 * earlier fields. A missing file leaves the Config unchanged, and a JDOMException from building
 * the document is printed before any change is made.
 */
package cbg.photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ConfigReader {
	protected Config config;
	protected File file;
	/**
	 * Kept per reader, so within one parse only the first image element discards the earlier list;
	 * Config.parse uses a new reader each time.
	 */
	protected boolean imageCatsOverridden =  false;

    public void parse(Config aConfig, File toParse) {
    	if (!Files.exists(toParse)) {
    		return;
    	}
    	file = toParse;
    	config = aConfig;
    	
        try {
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(Files.toAbsolute(toParse));
            Element root = doc.getRootElement();
            // The options, imagecategories and photofields sections must all be present, because
            // JDOM getChild returns null for a missing child and the next getChildren call would
            // throw. Each attribute read below must also be present.
            Element options = root.getChild("options");
            List allOptions = options.getChildren("option");
            Iterator iter = allOptions.iterator();
            while (iter.hasNext()) {
                Element option = (Element) iter.next();
                String name = option.getAttribute("name").getValue();
                String value = option.getAttribute("value").getValue();
                Properties configOptions = config.options;
                Pattern sortPattern = RES.sort;
                // For option names matched by RES.sort, an order attribute of reverse, in any
                // letter case, prefixes the value, so value title is stored as "reverse title".
                if (sortPattern.matcher(name).lookingAt()) {
                    Attribute order = option.getAttribute("order");
                    if (order != null && order.getValue().toLowerCase().equals("reverse"))
                        configOptions.put(name, "reverse " + value);
                    else
                        configOptions.put(name, value);
                }
                else
                    configOptions.put(name, value);
            }
            options = root.getChild("imagecategories");
            allOptions = options.getChildren("image");
            Iterator imageIter = allOptions.iterator();
            while (imageIter.hasNext()) {
                Element option = (Element) imageIter.next();
                String type = option.getAttribute("type").getValue();
                String label = option.getAttribute("label").getValue();
                String longLabel = option.getAttribute("longlabel").getValue();
                String width = option.getAttribute("width").getValue();
                String height = option.getAttribute("height").getValue();

                ImageCategory imageCategory = new ImageCategory(type, label, longLabel, width, height);
                if (imageCatsOverridden)
                    config.imageCategories.add(imageCategory);
                else {
                    config.imageCategories = new ArrayList();
                    config.imageCategories.add(imageCategory);
                	imageCatsOverridden = true;
                	}
            }

            options = root.getChild("photofields");
            allOptions = options.getChildren("photofield");
            // Copied before the clear so that fields known earlier but not listed can be appended
            // afterwards.
            List defaults = new ArrayList(config.orderedPhotoFields);

            // With any listed field the ordering is rebuilt, and earlier fields that are
            // not listed go last. For earlier fields [title, order] and listed fields [date,
            // title], the result is [date, title, order].
            if (allOptions.size() > 0)
                config.orderedPhotoFields.clear(); // Clear out the title and order defaults

            Iterator photoIter = allOptions.iterator();

            while (photoIter.hasNext()) {
                Element option = (Element) photoIter.next();
                String name = option.getAttribute("name").getValue();
                config.allowedPhotoFields.put(name, Boolean.TRUE);
                config.orderedPhotoFields.add(name);
                defaults.remove(name);
            }
            if (defaults.size() != 0) {
                Iterator defaultIter = defaults.iterator();
                while (defaultIter.hasNext()) {
                    String name = (String) defaultIter.next();
                    config.orderedPhotoFields.add(name);
                }
            }
        }
        catch (JDOMException e) {
            e.printStackTrace();
        }
    }
}
