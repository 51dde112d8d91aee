/*
 * Keeps the What's New history for a run of the generator in one shared instance. setup attaches a
 * scanner and loads saved past updates, grouped by date, from the saved file. Photos found new in
 * this run are then added one by one. done resolves the saved paths against the album tree, writes
 * whatsnew.html with this run's photos first and older dates after them, newest first, and saves
 * the history back. done must come after setup, since it uses the editor and file name that setup
 * assigns.
 */
package cbg.photo;

import cbg.photo.util.IDataIntegrity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/** This controls the process of respecting previous What's New entries
    and mixing them in with the full rescan. */

public class WhatsNew
{
    /** New photos reported by the latest run. */
    protected List newPhotos = new ArrayList();

    /** The main config. */
    protected Config config;

    /** The Directory Tree Scanner, for deciding what's new. */
    protected IDataIntegrity scanner;
    
    /**
     * Time in milliseconds of the last scan read from the saved file; stays 0 when no file was
     * read, and toString reports that as invalid.
     */
    protected long lastUpdate;

    /** The earlier refreshes if any. */
    protected SortedMap dateByPath;

    /** The Calendar objects to use for comparing dates. */
    protected Calendar cal1 = Calendar.getInstance();
    /**
     * The comparator reuses these two fields on every call instead of making new Calendars.
     */
    protected Calendar cal2 = Calendar.getInstance();

    /**
     * Reads and writes the saved history file; only setup sets it, so saveWhatsNew needs setup to
     * have run.
     */
    protected WhatsNewEditor reader;
    /**
     * Photo count per album for the section being written, rebuilt by each collectAlbums call and
     * read by collectNewCounts; keys are albums in their natural order.
     */
    protected TreeMap counts;

    protected String filename;

    /**
     * The private constructor runs only for the static field, so every caller shares this one
     * instance.
     */
    static public WhatsNew soleInstance()
    {
        return soleInstance;
    }
        

    /**
     * The constructor calls this, so the config is in place before setup.
     */
    public void readConfig()
    {
        config = new Config();
        config.parse(Config.CONFIG_FILE); 
    }

    /**
     * Order matters: outputHTML casts each past map value to Photo, so configurePastUpdates must
     * first replace the placeholders, and the page is written before the history is saved.
     */
    public void done(Album root)
    {
        configurePastUpdates(root);
        outputHTML();
        saveWhatsNew();
    }

    /** Resolve the paths of earlier updates to photos, dropping
        those that no longer exist. */
    public void configurePastUpdates(Album root)
    {
        // Each date's map starts out holding Boolean.TRUE placeholders from addPastUpdate; this
        // loop swaps each one for its Photo or drops it.
        Iterator iter = dateByPath.keySet().iterator();
        while (iter.hasNext()) {
            Date date = (Date) iter.next();

            HashMap pathMap = (HashMap) dateByPath.get(date);
            // Iterating a copy of the keys lets the loop remove entries from the real map without
            // breaking its own iterator.
            HashMap pathMapClone = (HashMap) pathMap.clone();
            Iterator pathIter = pathMapClone.keySet().iterator();
            while (pathIter.hasNext()) {
                String path = (String) pathIter.next();

                String pathForQuery = path;
                // The stored key keeps its saved form and only the lookup uses the normalized one,
                // so saving writes back the same string.
                pathForQuery = Files.normalize(path);

                Photo photo = null;
                try {
                    // Only the first element of the returned array, the photo, is used.
                    Object[] multiReturn = root.recFindPhotoByPath(pathForQuery);

                    photo = (Photo)multiReturn[0];
                }
                catch (AlbumDoesNotExist exception) {
                }

                // Reached both when the search finds no photo and when an album on the path is
                // missing. A date whose paths are all dropped keeps an empty map, which
                // outputPhotos skips.
                if (photo == null) {
                    System.out.println("the photo "+pathForQuery+" " +
                                       "specified as a update, no longer exists!");

                    pathMap.remove(path);

                } else {
                    pathMap.put(path, photo);
                }

            }
        }
    }

    /**
     * Groups a saved path under its date, creating the date's map on first use; the same path
     * twice under one date gives one entry.
     */
    public void addPastUpdate(Date past, String path)
    {
        HashMap pastPhotos = (HashMap)
            dateByPath.get(past);

        if (pastPhotos == null) {
            pastPhotos = new HashMap();
            dateByPath.put(past, pastPhotos);
        }
        pastPhotos.put(path, Boolean.TRUE);
    }

    private WhatsNew()
    { 
        // Orders dates newest first by comparing year, month, day, hour, minute and second in
        // turn. For example, 10:05:30 sorts before 10:04:59 because minute 5 beats 4. Milliseconds
        // are ignored, so two times within the same second count as one key.
        Comparator comparator = new Comparator() {

                public boolean equals(Object obj)
                {
                    return super.equals(obj);
                }

                public int compare(Object o1, Object o2)
                {
                    cal1.setTime((Date)o1);
                    cal2.setTime((Date)o2);

                    if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR))
                        return 1;
                    else if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR))
                        return -1;
                            
                    if (cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH))
                        return 1;
                    else if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH))
                        return -1;

                    if (cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH))
                        return 1;
                    else if (cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH))
                        return -1;

                    if (cal1.get(Calendar.HOUR_OF_DAY) < cal2.get(Calendar.HOUR_OF_DAY))
                        return 1;
                    else if (cal1.get(Calendar.HOUR_OF_DAY) > cal2.get(Calendar.HOUR_OF_DAY))
                        return -1;

                    if (cal1.get(Calendar.MINUTE) < cal2.get(Calendar.MINUTE))
                        return 1;
                    else if (cal1.get(Calendar.MINUTE) > cal2.get(Calendar.MINUTE))
                        return -1;

                    if (cal1.get(Calendar.SECOND) < cal2.get(Calendar.SECOND))
                        return 1;
                    else if (cal1.get(Calendar.SECOND) > cal2.get(Calendar.SECOND))
                        return -1;

                    return 0;
                }

            };
        // Keys are Dates, newest first; values map each saved path to a placeholder or, after
        // configurePastUpdates, to its Photo.
        dateByPath = new TreeMap(comparator);
        readConfig();
    }

    public String toString()
    {
        // No saved file was read, or it held no usable last-scan date.
        if (lastUpdate == 0)
            return "-1 invalid";

        // Counts new files reported by the scanner, not the photos added through addNew.
        return "new photos "+scanner.getNewFiles().size();
    }

    static protected WhatsNew soleInstance = new WhatsNew();

    public void outputHTML()
    {
        WhatsNewTemplate template = (WhatsNewTemplate)
                HTMLTemplate.get(config, WhatsNewTemplate.class);

        // The local name hides the filename field, so the page goes to whatsnew.html and never to
        // the saved history file.
        String filename = "whatsnew." + "html";

        BufferedWriter writer = null;
        try {
            writer =  new BufferedWriter(Files.fileWriterOn(filename));
            outputPage(writer, template);
        }
        catch (IOException ioe) {
            // A failed write is only printed; the writer is still closed below.
            ioe.printStackTrace();
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            }
            catch (IOException e) { }
        }
    }

    public void outputPage(Writer file,
                           WhatsNewTemplate template) throws IOException
    {
        file.write(template.pageHeader(this));
        // This run's photos are dated now and come before all saved dates.
        outputPhotos(file, template, new Date(), newPhotos());
        Iterator iter = dateByPath.keySet().iterator();
        while (iter.hasNext()) {
            Date date = (Date) iter.next();
            HashMap pathToPhoto = (HashMap) dateByPath.get(date);
            outputPhotos(file, template, date, pathToPhoto.values());
        }
        file.write(template.pageFooter());
    }

    protected Collection newPhotos()
    {
        return newPhotos;
    }
    
    public void outputPhotos(Writer file, WhatsNewTemplate template,
                             Date date, Collection photos) throws IOException
    {
        // An empty group writes nothing, not even a section header.
        if (photos.size() == 0)
            return;

	Album[] albums = collectAlbums(photos);
        // Must follow collectAlbums, which rebuilds counts. Both the album set and counts sort by
        // album, so index i in each names the same album: photos in albums A, A, B give albums [A,
        // B] and counts [2, 1].
        int[] numberOfNewPhotos = collectNewCounts();

        file.write(template.beginNewPhotos(this, date));

        for (int i = 0; i < albums.length; i++) {
            Album album = albums[i];
            file.write(template.newPhotoEntry(album,
                                              numberOfNewPhotos[i]));
        }
        file.write(template.endNewPhotos());
    }

    public int[] collectNewCounts()
    {
        int[] newPhotoCounts = new int[counts.size()];

        int i = 0;
        Iterator iter = counts.values().iterator();
        while (iter.hasNext()) {
            Integer count = (Integer) iter.next();
            newPhotoCounts[i] = count.intValue();
            i++;
        }
        return newPhotoCounts;
    }

    public Album[] collectAlbums(Collection photos)
    {
        // The set drops repeated albums, and it needs albums to be comparable with each other.
        SortedSet albums = new TreeSet();
        counts = new TreeMap();

        Iterator iter = photos.iterator();
        while (iter.hasNext()) {
            Photo photo = (Photo) iter.next();
	
            Album album = photo.parent;
            
            albums.add(album);

            /* Bump up the count. */
            Integer count = (Integer) counts.get(album);
            if (count == null) {
                counts.put(album, new Integer(1));
            } else {
                counts.put(album, new Integer(count.intValue()+1));
            }
        }

        return (Album [])albums.toArray(new Album[albums.size()]);
    }

    
    /** Save the What's New file. */
    public void saveWhatsNew()
    {
        // Writes this run's new photos plus up to seven saved dates to the file named by setup.
        reader.save(this, filename);
    }

    /** Set up the sole instance and read the saved What's New file. */
    public static void setup(IDataIntegrity myScanner)
    {
        WhatsNew me = soleInstance();
        me.reader = new WhatsNewEditor();
        me.scanner = myScanner;
        me.filename = Config.WHATS_NEW_FILE;
        // Parsing fills dateByPath and lastUpdate; a missing file leaves both empty.
        me.reader.parse(me, Config.WHATS_NEW_FILE);
    }
 
    /**
     * Photos added here form the current date's section on the page and are saved as the newest
     * past entry.
     */
    public void addNew(Photo photo)
    {
        newPhotos.add(photo);
    }
}
