/*
 * Builds the HTML pieces of the What's New page from named templates: header and footer, the
 * opening and closing of each dated section, and one entry per album with its count of new photos.
 * The header and the section openings get an extra substitution pass that fills TOP, UPLINK and
 * TOPLINK with links to the page's own folder; album entries do not.
 */
package cbg.photo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** The WhatsNewTemplate makes the What's New page
    given the What's New object. */

public class WhatsNewTemplate extends HTMLTemplate
{
    public WhatsNewTemplate(Config config)
    {
        super(config);
    }

    /**
     * Dates show as a four-digit year, two spaces, the full month name and a two-digit day.
     */
    protected SimpleDateFormat format =
        new SimpleDateFormat("yyyy  MMMM dd");

    public String templateName()
    {
        return "whatsnew";
    }

    public String makeSubstitutions(String text, Map subs, WhatsNew whatsnew)
    {
        // The caller's values go in first; the second pass then fills the link placeholders,
        // including any that those values bring in.
        text = super.makeSubstitutions(text, subs);

        String topSubbed = getTemplate("top");
        Pattern re = RES.top;
        // Each RES.top match in the top and up templates is pointed at the current folder,
        // matching TOP being ./ here.
        topSubbed = re.matcher(topSubbed).replaceAll("./");

        String upSubbed = getTemplate("up");
        upSubbed = re.matcher(upSubbed).replaceAll("./");

        String link = "./";

        String upLink =
            "<a href=\""+link+"\" title=\"Up to parent\">"
            +upSubbed+"</a>";

        String topLink =
            "<a href=\".\" title=\"Up to top\">"
            +topSubbed+"</a>";
        
        Map globalSubs = new HashMap();
        globalSubs.put("TOP", "./");
        globalSubs.put("UPLINK", upLink);
        globalSubs.put("TOPLINK", topLink);

        return super.makeSubstitutions(text, globalSubs);
    }

    public String pageHeader(WhatsNew whatsnew)
    {
	Map subs = new HashMap();
        subs.put("TITLE",     "What's New");
        subs.put("SHORTDESC", "");
        subs.put("LONGDESC",  "");
	subs.put("PREVLINK",  "");
	subs.put("NEXTLINK",  "");
	
	return makeSubstitutions(getTemplate("whatsnewheader"), subs,
                                 whatsnew);
    }

    public String prettyPrintPath(Album album)
    {
        return album.title;
    }

    public String pageFooter()
    {
        return getTemplate("whatsnewfooter");
    }

    public String
            newPhotoEntry(Album album,
                          int newPhotos)
    {
	Map subs = new HashMap();
        subs.put("NUMBER", "" + newPhotos);
        subs.put("ALBUMFOLDER",
                 StringUtil.urlEncode(album.directoryPath.getPath()));
        subs.put("ALBUM", prettyPrintPath(album));
        // Singular only when the count is 1 or less, so 1 gives photo and 3 gives photos.
        subs.put("PHOTOS",
                 (newPhotos > 1 ? "photos" : "photo"));

	// Uses only the inherited single pass, without the link values that the three-argument form
	// adds.
	return makeSubstitutions(getTemplate("whatsnew"), subs);
    }

    public String beginNewPhotos(WhatsNew whatsnew,
                                 Date date)
    {
	Map subs = new HashMap();
        subs.put("TITLE", "What's New");
        subs.put("LONGDESC",  "");
	subs.put("TREE",      "");
	subs.put("COUNT",     "");
	subs.put("PREVLINK",  "");
	subs.put("NEXTLINK",  "");
	// The only real value here; the other keys blank out placeholders the section template may
	// contain.
	subs.put("DATE", format.format(date));

        return makeSubstitutions(getTemplate("beginwhatsnew"),
                                 subs, whatsnew);
    }

    public String endNewPhotos()
    {
        return getTemplate("endwhatsnew");
    }
}
