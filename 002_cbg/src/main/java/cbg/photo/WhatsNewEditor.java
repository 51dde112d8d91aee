/*
 * Reads and writes the saved What's New history as XML through JDOM. parse loads the last-scan
 * time and each past entry's photo paths into a WhatsNew through addPastUpdate. save writes a new
 * file holding the current time, this run's new photos as the newest past entry, and the most
 * recent saved entries after it. Both directions use the same date pattern, so saved dates read
 * back to the second.
 */
package cbg.photo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/** Handles reading and saving the output file.
    It reads the prior state into the generator.
    Generates the right part of the document with
    all added data.*/

public class WhatsNewEditor
{
    protected String currentText = "";

    public void save(WhatsNew whatsNew, String toSave)
    {
        File file;
        file = new File(toSave);
        
        try {
            Element root = new Element("whatsnew");
            Document document = new Document(root);

            root.addContent(new Comment("Date of last scan"));

            /* Add the date to the content. */
            Element lastUpdate = new Element("lastUpdate");
            // Times are written to the second, with the hour as kk (1 to 24), inside literal
            // square brackets.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat());
            
            // One timestamp serves both the last-scan date and this run's past entry, so they
            // match.
            Date currentDate = new Date();
            lastUpdate.setAttribute("date",
                                    format.format(currentDate));
            root.addContent(lastUpdate);

            Element pastUpdates = new Element("pastUpdates");
            root.addContent(pastUpdates);

            Element past = new Element("past");

            /* Don't add an empty entry if there are no new photos. */
            if (whatsNew.newPhotos().size() > 0) {
                pastUpdates.addContent(past);
                past.setAttribute("date", format.format(currentDate));
                Iterator iterator = whatsNew.newPhotos().iterator();

                while (iterator.hasNext()) {
                    Photo thePhoto = (Photo)iterator.next();
                    Element photo = new Element("photo");
                    // Written as filePath reports it; on the next run configurePastUpdates
                    // normalizes it before lookup.
                    photo.setAttribute("path", thePhoto.filePath());
                    past.addContent(photo);
                }
            }

            // At most seven saved dates carry over, newest first, so together with this run's
            // entry the file holds up to eight past entries and older ones drop out. A date whose
            // map is empty still writes an empty entry and uses up one of the seven.
            int updatesSaved = 0;
            Iterator iter = whatsNew.dateByPath.keySet().iterator();
            
            while (iter.hasNext() && updatesSaved != 7) {
                Date date = (Date) iter.next();
                HashMap paths = (HashMap) whatsNew.dateByPath.get(date);
                past = new Element("past");
                pastUpdates.addContent(past);
                past.setAttribute("date", format.format(date));
                Iterator pathIter = paths.keySet().iterator();
                
                while (pathIter.hasNext()) {
                    // Keys are the path strings as read, not the Photo values, so paths are saved
                    // unchanged.
                    String path = (String)pathIter.next();
                    Element photo = new Element("photo");
                    photo.setAttribute("path", path);
                    past.addContent(photo);
                }
                updatesSaved++;
            }

            FileWriter writer = null;
            writer = new FileWriter(file);
            try {
                // Indents with three spaces and puts elements on new lines.
                XMLOutputter outputter = new XMLOutputter("   ", true);
                outputter.output(document,  writer);
            }
            finally {
                // Closed even if output fails; the IOException is then caught below.
                writer.close();
            }
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    protected String dateFormat()
    {
        // Used for both formatting and parsing, so files saved under another pattern fail to
        // parse.
        return "yyyy-MM-dd [kk:mm:ss]";
    }

    public void parse(WhatsNew whatsNew, String toParse)
    {
        File file = new File(toParse);

        /* No file yet, so there are no past updates to read. */
        if (!file.exists())
            return;

        try {
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(file);

            Element root = doc.getRootElement();
            Element lastUpdateE = root.getChild("lastUpdate");
            String lastUpdate = lastUpdateE.getAttributeValue("date");

            // An empty date stops the read before any past entries load, and lastUpdate stays 0.
            if (lastUpdate == null ||
                lastUpdate.length() == 0) {
                System.out.println("Error reading the lastUpdate " +
                                   "from the WhatsNew file ");
                return;
            }

            SimpleDateFormat format =
                new SimpleDateFormat(dateFormat());

            Date date = format.parse(lastUpdate);
            // From here on lastUpdate is non-zero, which toString treats as valid.
            whatsNew.lastUpdate = date.getTime();

            if (date == null) {
                System.out.println("problem reading lastUpdate " +
                                   "from whatsNew - "+whatsNew);
                return;
            }
            
            Element pastUpdates = root.getChild("pastUpdates");
            // Without this element only the last-scan time is kept.
            if (pastUpdates == null)
                return;

            List updates = pastUpdates.getChildren("past");
            Iterator iter = updates.iterator();

            while (iter.hasNext()) {
                Element pastUpdate = (Element) iter.next();
                // Each entry's photos are grouped under its date; entries whose dates match to the
                // second merge into one group.
                date = format.parse(pastUpdate.getAttributeValue("date"));
                List photos = pastUpdate.getChildren("photo");
                Iterator iterator = photos.iterator();

                while (iterator.hasNext()) {
                    Element photo = (Element) iterator.next();
                    whatsNew.addPastUpdate(date, photo.getAttributeValue("path"));
                }
            }
        }
        catch(JDOMException e) {
            e.printStackTrace();
        }
        catch(ParseException pse) {
            // A bad date midway stops the read, and entries already added stay in place.
            pse.printStackTrace();
        }
    }
}
