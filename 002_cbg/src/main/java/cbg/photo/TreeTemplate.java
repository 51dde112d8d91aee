package cbg.photo;

import java.util.HashMap;
import java.util.Map;

/** A TreeTemplate extends upon the HTMLTemplate class with methods
    specific to dealing with the directory tree. */

public class TreeTemplate extends HTMLTemplate 
{

    public TreeTemplate(Config config)
    {
        super(config);
    }

    public String templateName()
    {
        return "tree";
    }

    /** Process the treeheader for the tree. */
    public String treeHeader()
    {
	Map subs = new HashMap();
        subs.put("TITLE", "Album Tree");
        // The tree page is written at the top of the album, so links to the top stay relative to
        // the current directory.
        subs.put("TOP", "./");
        // The link target comes from the cal_index_file option.
        subs.put("CALENDAR_LINK", config.getOption("cal_index_file"));
	
	return makeSubstitutions(getTemplate("treeheader"), subs);
    }

    /** Process the treefooter for the tree. */
    public String treeFooter()
    {
        return getTemplate("treefooter");
    }

    /** Process the tree entry for each album. */
    public String tree(Album album)
    {
        Map subs = new HashMap();
	
	subs.put("TREE", album.treePageEntry());
	
	return makeSubstitutions(getTemplate("tree"), subs);
    }


}
