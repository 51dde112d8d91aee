/*
 * Base for HTML page templates: named template texts are held in a map and expanded by
 * substituting nested template references and bracketed values. get caches one instance per
 * subclass. It builds each instance through the subclass's (Config) constructor, which loads the
 * shared templates, and then calls read, which loads the templates named by templateName.
 * findClosestCategory picks an image size that the photo supports.
 */
package cbg.photo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class of the HTML templates. One instance per template class is cached.
 */
public abstract class HTMLTemplate
{
	protected Config config;
	protected Map templates;
	protected TemplateParser parser;
	protected static Map cache = new HashMap();

    /**
     * The cache is keyed by class only, so the config passed on later calls is ignored and the
     * first one stays.
     */
    public static HTMLTemplate get(Config config, Class type)
    { 
    	HTMLTemplate template = (HTMLTemplate) cache.get(type);
    	if (template != null)
    		return template;
    	HTMLTemplate newInst = null;
    	try { 
    		Constructor constructor = type.getConstructor(new Class[] {Config.class});
    		newInst = (HTMLTemplate) constructor.newInstance(new Object[] {config});
    		}
    	catch (NoSuchMethodException nsm) {
    		nsm.printStackTrace();;}
        catch (InstantiationException ine) {ine.printStackTrace(); }
        catch (InvocationTargetException it) {it.printStackTrace(); }
        catch (IllegalAccessException ia) {ia.printStackTrace(); }
		cache.put(type, newInst);
		newInst.read();
    	return newInst;
    }

    public void read()
    {
        parser = new TemplateParser();
        parser.parse(this, config, templateName());
    }
    
    public abstract String templateName();

    public void setTemplate(String name, String value)
    {
        templates.put(name, value);
    }


    /**
     * Walks from the requested category toward index 0 until the photo supports a size: with
     * [SMALL, MEDIUM, IMAGE] and IMAGE requested, it tries IMAGE, then MEDIUM, then SMALL. If none
     * fits, or the category is not in the list, the last category is returned.
     */
    public ImageCategory findClosestCategory(ImageCategory imageCategory, Photo photo) {
        int index = config.imageCategories.indexOf(imageCategory);
        ImageCategory nextType;
        ImageCategory foundType = null;
        while (index >= 0) {
            nextType = (ImageCategory) config.imageCategories.get(index);
          	if (photo.sizePossible(nextType)) {
                foundType = nextType;
                break;
            }
          	index--;
        	}
        if (foundType == null)
            foundType = (ImageCategory) config.imageCategories.get(config.imageCategories.size()-1);
        return  foundType;
    }

    public String makeSubstitutions(String text, Map subs)
    {
        text = templateReplace(text);
        Iterator iter = subs.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            String value = (String) subs.get(name);
            // Keys go into the regex unescaped and should hold no regex metacharacters; values are
            // quoted so that $ and backslash stay literal.
            text = text.replaceAll("\\["+name+"\\]", Matcher.quoteReplacement(value));
        }
	        return text;
    }

	public String templateReplace(String text) {
		Pattern squiggle = RES.squiggle;
		Matcher matcher = squiggle.matcher(text);
		while (matcher.find()) {
			String parenMatch = matcher.group(1);
			String replacement =
				templateReplace(getTemplate(parenMatch));
			text = matcher.replaceFirst(Matcher.quoteReplacement(replacement));
			// Scanning restarts from the start of the new text after each replacement; references
			// must not form a cycle, since each one is expanded recursively first.
			matcher.reset(text);
		}
		return text;
	}

	public String getTemplate(String name) {
		String template = (String) templates.get(name);
		if (template == null) {
			throw new RuntimeException("No such template found " + name);
		}
		return template;
	}

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	} 

	public HTMLTemplate(Config config) {
		this.config = config;
		templates = new HashMap();
		parser = new TemplateParser();
		parser.parse(this, config, "shared");
	}


}
