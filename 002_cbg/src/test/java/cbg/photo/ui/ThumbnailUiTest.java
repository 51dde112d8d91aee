/*
 * Exercises the photo plug-in's SWT thumbnail widget, thumbnail cache, overlay icons, editor,
 * photo registry and preference page against a temporary folder of three generated PNGs. setUp
 * points preferences and the plug-in home into the JUnit temp folder, writes the photos and opens
 * one Shell that every test parents its controls to; tearDown disposes that shell. Background
 * loading and scanning are awaited with pump, which runs the SWT event loop until a condition
 * holds or 15 seconds pass. Config, CPhotoGlobal and the registry files are static, shared state,
 * so a save made in one test can be read back in another.
 */
package cbg.photo.ui;

import static org.junit.jupiter.api.Assertions.*;

import cbg.photo.Config;
import cbg.photo.Files;
import cbg.photo.PhotoRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The photo plug-in's widget, editor and preference page on a made photo folder (needs DISPLAY). */
class ThumbnailUiTest {
    /**
     * Static so that it is created once for the class and shared by all tests; it holds the prefs,
     * home and photos folders.
     */
    @TempDir static Path tmp;
    static File trip;
    /**
     * The three photo paths in Files.normalize form, which is the form the assertions compare
     * against getSelectedFiles and the registry lookups.
     */
    static String a, b, c;
    static Display display;
    static Shell shell;

    @BeforeAll
    static void setUp() throws Exception {
        // Set first, before Config or CPhotoGlobal is used, so the preference root lies inside the
        // temp folder.
        System.setProperty("java.util.prefs.userRoot", tmp.resolve("prefs").toString());
        Config.setCPhotoHome(tmp.resolve("home").toString());
        trip = tmp.resolve("photos/trip").toFile();
        trip.mkdirs();
        for (String name : new String[] { "a", "b", "c" }) {
            // A 200x150 RGB image with one red pixel, so each file is a real, decodable PNG.
            BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
            image.setRGB(10, 10, 0xff0000);
            ImageIO.write(image, "png", new File(trip, name + ".png"));
        }
        a = Files.normalize(new File(trip, "a.png").getPath());
        b = Files.normalize(new File(trip, "b.png").getPath());
        c = Files.normalize(new File(trip, "c.png").getPath());
        // The starting folder is the parent of trip; the registry test expects paths relative to
        // it, such as "./trip/c.png", and the editor test selects it as an album.
        CPhotoGlobal.setStartingDir(tmp.resolve("photos").toString());
        // All SWT calls below must run on this thread, the one that owns the display.
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setSize(600, 500);
        // Opened so that child controls get real sizes and events can be dispatched.
        shell.open();
    }

    @AfterAll
    static void tearDown() {
        // Disposing the shell also disposes any child controls still open; the display itself is
        // kept.
        shell.dispose();
    }

    /**
     * Runs the UI event loop until done returns true, so asyncExec work and layout from background
     * threads can finish; if 15 seconds pass, the assertion fails with "timed out".
     */
    static void pump(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        display.timerExec(15100, () -> {}); // wakes sleep() for the time-out check
        while (!done.getAsBoolean()) {
            // Checked only between events, so without the wake-up timer an idle loop could sleep
            // past the deadline.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    /**
     * Builds a left-button event 10 pixels inside a cell. x comes from that index's entry in
     * gridX, but y always comes from entry 0 of gridY, so the event hits the cell only when the
     * cell shares that y. The tests rely on this holding at width 600.
     */
    static Event at(ThumbnailWidget w, int index, int stateMask) {
        Event e = new Event();
        e.x = ((Integer) w.gridX.get(index)).intValue() + 10;
        e.y = ((Integer) w.gridY.get(0)).intValue() + 10;
        e.button = 1;
        e.stateMask = stateMask;
        return e;
    }

    @Test
    void widgetShowsSelectsAndPreviewsThePhotosOfAFolder() throws Exception {
        Composite parent = new Composite(shell, SWT.NONE);
        parent.setBounds(0, 0, 600, 500);
        ThumbnailWidget w = new ThumbnailWidget(parent, SWT.NONE);
        w.setBounds(0, 0, 600, 500);
        // A one-element array, because the lambda can only change a captured array, not a local
        // int.
        int[] events = new int[1];
        w.addListener(SWT.Selection, e -> events[0]++);
        // the placeholder shown until a thumbnail is loaded
        assertNotNull(CPhotoGlobal.getImage("clock.gif"));

        w.addPhotosIn(trip, false);
        // addPhotosIn loads in the background, so the test waits until the cache holds all three
        // images and every file has an index.
        pump(() -> w.cache.imageByName.size() == 3 && w.filenameToIndex.size() == 3);
        w.refresh();
        // refresh lays the cells out; entry 2 of gridX is filled once the third cell has a
        // position.
        pump(() -> w.gridX.get(2) != null);

        // the cells follow the folder's listing
        String first = Files.normalize((String) w.indexToFilename.get(0));
        String third = Files.normalize((String) w.indexToFilename.get(2));
        // A plain click selects one cell; each Ctrl-click on the third cell toggles it in or out.
        w.notifyListeners(SWT.MouseDown, at(w, 0, 0));
        assertEquals(List.of(first), w.getSelectedFiles());
        w.notifyListeners(SWT.MouseDown, at(w, 2, SWT.CTRL));
        assertEquals(List.of(first, third), w.getSelectedFiles());
        w.notifyListeners(SWT.MouseDown, at(w, 2, SWT.CTRL));
        assertEquals(List.of(first), w.getSelectedFiles());
        Event ctrlA = new Event();
        ctrlA.keyCode = 'a';
        ctrlA.stateMask = SWT.CTRL;
        w.notifyListeners(SWT.KeyDown, ctrlA);
        assertEquals(3, w.getSelectedFiles().size());
        // One Selection event per action: the plain click, the two Ctrl-clicks and Ctrl+A give 1 +
        // 2 + 1 = 4.
        assertEquals(4, events[0]);

        // a selected photo stays selected when a resize changes the number of columns
        w.setSize(230, 500);
        // At width 230 the grid has fewer columns, so the wait is on the grid position the
        // selection reports rather than on a fixed cell.
        w.selectPhotos(List.of(new File(third)), false);
        pump(() -> w.getSelection().equals(List.of(new Point(1, 0))));
        w.setSize(600, 500);
        assertEquals(List.of(third), w.getSelectedFiles());
        // The count is still 4 when it is checked after the vetoed click, so neither this call nor
        // selectPhotos with false fired a Selection event.
        w.selectAll(false);

        // a vetoed selection (the editor's unsaved changes kept) changes nothing
        w.addVerifyListener(e -> e.doit = false);
        w.notifyListeners(SWT.MouseDown, at(w, 1, 0));
        assertEquals(3, w.getSelectedFiles().size());
        assertEquals(4, events[0]);

        // hover: the 320x200 preview in a popup
        w.notifyListeners(SWT.MouseHover, at(w, 1, 0));
        assertEquals(1, shell.getShells().length);
        assertEquals(320 + 6, shell.getShells()[0].getSize().x);
        // Disposed so that later child-shell checks start from none; disposing parent also
        // disposes w.
        shell.getShells()[0].dispose();
        parent.dispose();

        // a second widget (the view opened again) draws its thumbnails with the shared clock
        assertFalse(CPhotoGlobal.getImage("clock.gif").isDisposed());
        ThumbnailWidget w2 = new ThumbnailWidget(shell, SWT.NONE);
        w2.setBounds(0, 0, 600, 500);
        // a selection asked for before the scan has added the photos is applied after it
        synchronized (w2.fileScannerSignal) {
            w2.addPhotosIn(trip, false);
            w2.selectPhotos(List.of(new File(b)), false);
        }
        // The wait covers both the layout of all three cells and the selection being applied
        // afterwards.
        pump(() -> w2.gridX.size() == 3 && w2.gridX.get(2) != null && !w2.getSelectedFiles().isEmpty());
        assertEquals(List.of(b), w2.getSelectedFiles());
        w2.dispose();

        // a folder asked for while a scan runs does not wait for that scan
        CountDownLatch inScan = new CountDownLatch(1), release = new CountDownLatch(1);
        ThumbnailWidget w3 = new ThumbnailWidget(shell, SWT.NONE);
        // The filter blocks the scan thread: it signals inScan, then waits up to 2 seconds for
        // release, so the scan ends even if release never comes.
        w3.setFileFilter((dir, name) -> {
            inScan.countDown();
            try { release.await(2, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            return true;
        });
        w3.addPhotosIn(trip, false);
        // Proves the first scan is inside the filter before the second request is made.
        assertTrue(inScan.await(5, TimeUnit.SECONDS));
        long start = System.currentTimeMillis();
        w3.addPhotosIn(trip, false);
        // The second call must return in under a second, while the first scan is still held.
        assertTrue(System.currentTimeMillis() - start < 1000);
        release.countDown();
        // Both scans are counted as done once release lets the first one go on.
        pump(() -> w3.scansDone == 2);
        w3.dispose();
    }

    @Test
    void cacheLoadsPastAnUndecodableFileAndFitsAPanoramaInThePreview() throws Exception {
        File dir = tmp.resolve("odd").toFile();
        dir.mkdirs();
        // Text in a .png file, so decoding fails.
        java.nio.file.Files.writeString(new File(dir, "broken.png").toPath(), "not an image");
        // 1200x300 is a 4:1 image, filled red throughout.
        BufferedImage wide = new BufferedImage(1200, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = wide.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 1200, 300);
        ImageIO.write(wide, "png", new File(dir, "pano.png"));
        String pano = new File(dir, "pano.png").getPath();
        ThumbnailCache cache = new ThumbnailCache(display, 100, 100);
        List<String> loaded = new java.util.ArrayList<>();
        // The list is only touched on the UI thread, through asyncExec, whatever thread calls the
        // listener; pump then runs those updates.
        cache.listener = (name, image) -> display.asyncExec(() -> loaded.add(name));

        // the loader goes on after a file it cannot decode
        cache.imageFrom(new File(dir, "broken.png").getPath());
        cache.imageFrom(pano);
        // broken.png is queued first, so seeing pano loaded shows that the loader went on after
        // the failure.
        pump(() -> loaded.contains(pano));

        // the 320x200 preview of a 4:1 panorama is 320x80, not cut at the sides
        ImageData preview = cache.imageFromNow(pano.replace(".png", "_320x200.png")).getImageData();
        assertEquals(new RGB(255, 0, 0), preview.palette.getRGB(preview.getPixel(160, 100)));
        assertNotEquals(new RGB(255, 0, 0), preview.palette.getRGB(preview.getPixel(160, 30)));
        cache.dispose();
    }

    @Test
    void overlayedIconIsKeptPerOverlay() {
        Point offset = new Point(16, 16);
        ImageDescriptor dot = ImageDescriptor.createFromImageData(
                new ImageData(4, 4, 1, new PaletteData(new RGB[] { new RGB(0, 0, 0), new RGB(0, 0, 255) })));
        ImageDescriptor[][] withDot = { { dot } };
        Image dotted = CPhotoGlobal.getOverlayed("clock.gif", withDot, offset);
        // The same base and overlay give back the same Image instance.
        assertSame(dotted, CPhotoGlobal.getOverlayed("clock.gif", withDot, offset));
        ImageDescriptor[][] withClock = { { CPhotoGlobal.getImageDescriptor("clock.gif") } };
        // A different overlay on the same base gives a different Image.
        assertNotSame(dotted, CPhotoGlobal.getOverlayed("clock.gif", withClock, offset));
    }

    @Test
    void editorSavesAndRevertsPhotoAndAlbumFields() {
        Composite parent = new Composite(shell, SWT.NONE);
        ThumbnailEditor editor = new ThumbnailEditor();
        editor.createPartControl(parent);
        // Fields are looked up by key through getControl.
        Text title = (Text) editor.getControl("title");
        Text event = (Text) editor.getControl("event");

        editor.onSelection(List.of(a));
        assertEquals("Photo Information: a.png", editor.header.getText());
        assertFalse(editor.isDirty());
        // each view's input equals the others, so the workbench reuses the open editor
        assertEquals(new ThumbnailEditorInput(), new ThumbnailEditorInput());
        assertEquals(new ThumbnailEditorInput().hashCode(), new ThumbnailEditorInput().hashCode());
        title.setText("Beach");
        // Typing into a field marks the editor dirty.
        assertTrue(editor.isDirty());
        editor.doSave(null);
        assertFalse(editor.isDirty());
        // A new registry built from the same config must see the saved title.
        PhotoRegistry reread = new PhotoRegistry(CPhotoGlobal.getDefault().getConfig());
        assertEquals("Beach", reread.findDetails(a).getChildText("title"));

        title.setText("Rain");
        // revert restores the last saved value, "Beach", and clears the dirty flag.
        editor.revert();
        assertEquals("Beach", title.getText());
        assertFalse(editor.isDirty());

        // several photos: the differing title is shaded, a saved field goes to each
        editor.onSelection(List.of(a, b));
        assertEquals("Photo Information: multiple photos selected", editor.header.getText());
        // For a title that differs between a and b, a background is set.
        assertNotNull(title.getBackground());
        event.setText("Holiday");
        editor.doSave(null);
        reread = new PhotoRegistry(CPhotoGlobal.getDefault().getConfig());
        assertEquals("Holiday", reread.findDetails(a).getChildText("event"));
        assertEquals("Holiday", reread.findDetails(b).getChildText("event"));
        // the reverted title stays unsaved
        assertEquals("Beach", reread.findDetails(a).getChildText("title"));

        // an album: the short description is shown and saved to albums.xml
        String album = Files.normalize(trip.getPath());
        editor.onAlbumSelection(new String[] { album });
        Text shortDesc = (Text) editor.getControl(ThumbnailEditor.SHORT_DESC);
        // In album mode the short description field is shown and the photo-only event field is
        // hidden.
        assertTrue(shortDesc.getVisible());
        assertFalse(event.getVisible());
        shortDesc.setText("Summer");
        title.setText("Trip");
        editor.doSave(null);
        Element saved = new cbg.photo.AlbumRegistry(CPhotoGlobal.getDefault().getConfig()).findDetails(album);
        assertEquals("Summer", saved.getChildText("shortdesc"));
        assertEquals("Trip", saved.getChildText("title"));
        assertTrue(new File(Config.getSettingsRoot(), "albums.xml").exists());
        // the short description is not kept from the last album shown
        String root = Files.normalize(tmp.resolve("photos").toString());
        editor.onAlbumSelection(new String[] { album, root });
        // Selecting two albums, or switching from one album to another, clears the short
        // description instead of keeping the last album's value.
        assertEquals("", shortDesc.getText());
        editor.onAlbumSelection(new String[] { album });
        editor.onAlbumSelection(new String[] { root });
        assertEquals("", shortDesc.getText());
        // no album
        editor.onAlbumSelection(new String[] { album });
        editor.onAlbumSelection(new String[0]);
        // With no album selected, the header has nothing after the colon.
        assertEquals("Album Information: ", editor.header.getText());
        parent.dispose();
        editor.dispose();

        // a save that throws keeps the edits and the dirty state for the next save
        ThumbnailEditor failing = new ThumbnailEditor() {
            // The editor is made to use a registry whose save always throws, to check what a
            // failed save keeps.
            protected PhotoRegistry getRegistry() {
                return new PhotoRegistry(config) {
                    public void save() { throw new IllegalStateException("disk full"); }
                };
            }
        };
        Composite failingParent = new Composite(shell, SWT.NONE);
        failing.createPartControl(failingParent);
        failing.onSelection(List.of(b));
        ((Text) failing.getControl("title")).setText("Dune");
        assertThrows(IllegalStateException.class, () -> failing.doSave(null));
        assertTrue(failing.isDirty());
        // The unsaved edit stays in changedMap, so a later save can retry it.
        assertEquals("Dune", failing.changedMap.get("title"));
        failingParent.dispose();
        failing.dispose();

        // photos.xml cannot be written (a folder in its place): the save fails, the editor stays dirty
        File xml = new File(Config.getSettingsRoot(), "photos.xml");
        // delete succeeds only because earlier saves wrote photos.xml; && makes mkdir run only
        // after the delete, leaving a folder the save cannot write over.
        assertTrue(xml.delete() && xml.mkdir());
        ThumbnailEditor blocked = new ThumbnailEditor();
        Composite blockedParent = new Composite(shell, SWT.NONE);
        blocked.createPartControl(blockedParent);
        blocked.onSelection(List.of(c));
        ((Text) blocked.getControl("title")).setText("Cat");
        assertThrows(java.io.UncheckedIOException.class, () -> blocked.doSave(null));
        assertTrue(blocked.isDirty());
        // another selection asks to save first: Save fails there too, so the selection stays
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    if ("Save Failed".equals(s.getText())) { s.close(); return; }
                    if ("Save Resource".equals(s.getText()))
                        all(s, new java.util.ArrayList<>()).stream()
                                .filter(x -> x instanceof Button && "&Save".equals(((Button) x).getText()))
                                .findFirst().get().notifyListeners(SWT.Selection, new Event());
                }
                display.timerExec(100, this);
            }
        });
        assertFalse(blocked.isOkToChangeSelection());
        assertTrue(blocked.isDirty());
        // The folder is removed so later saves can write photos.xml again.
        assertTrue(xml.delete());
        blockedParent.dispose();
        blocked.dispose();
    }

    @Test
    void registryDropsEmptiedFieldsAndBlankEntries() {
        PhotoRegistry registry = new PhotoRegistry(CPhotoGlobal.getDefault().getConfig());
        registry.updateDetails(c, java.util.Map.of("title", "Dog", "people", "Ann"));
        // Entries are keyed by a path relative to the starting folder.
        assertEquals("./trip/c.png", registry.findDetails(c).getAttributeValue("filename"));
        // An empty value removes that child element, while the other fields stay.
        registry.updateDetails(c, java.util.Map.of("people", ""));
        assertNull(registry.findDetails(c).getChild("people"));
        assertEquals("Dog", registry.findDetails(c).getChildText("title"));
        registry.save();
        // A registry built with a null config still reads the saved file.
        assertEquals("Dog", new PhotoRegistry(null).findDetails(c).getChildText("title"));
        registry.updateDetails(c, java.util.Map.of("title", ""));
        // Emptying the last field drops the whole entry, and saving keeps it dropped.
        assertNull(registry.findDetails(c));
        registry.save();
        assertNull(new PhotoRegistry(null).findDetails(c));
    }

    /**
     * Collects every descendant depth-first, each parent before its children, into the given list
     * and returns that list.
     */
    static List<Control> all(Composite parent, List<Control> into) {
        for (Control child : parent.getChildren()) {
            into.add(child);
            if (child instanceof Composite) all((Composite) child, into);
        }
        return into;
    }

    @Test
    void preferencePageSetsImageMagickHomeAndTheFullPathInTheTitle() {
        Composite parent = new Composite(shell, SWT.NONE);
        CPhotoPreferencePage page = new CPhotoPreferencePage();
        page.createControl(parent);
        List<Control> controls = all(parent, new java.util.ArrayList<>());
        // The page's first Text is taken as the folder field and its first check box as the
        // show-full-path option; this depends on the order the page creates them.
        Text folder = (Text) controls.stream().filter(x -> x instanceof Text).findFirst().get();
        Button showPath = (Button) controls.stream()
                .filter(x -> x instanceof Button && (x.getStyle() & SWT.CHECK) != 0).findFirst().get();

        folder.setText(trip.getPath());
        showPath.setSelection(true);
        // setSelection alone sends no event, so the Selection event is fired by hand for the page
        // to see the change.
        showPath.notifyListeners(SWT.Selection, new Event());
        assertTrue(page.performOk());
        // performOk stores the folder in the static Config.ImageMagickHome.
        assertEquals(trip.getPath(), Config.ImageMagickHome);

        ThumbnailEditor editor = new ThumbnailEditor();
        editor.createPartControl(new Composite(parent, SWT.NONE));
        editor.onSelection(Arrays.asList(a));
        // With the option on, the editor header shows the full path instead of just the file name.
        assertEquals("Photo Information: " + a, editor.header.getText());

        // an empty folder: convert is looked up on the PATH
        folder.setText("");
        showPath.setSelection(false);
        showPath.notifyListeners(SWT.Selection, new Event());
        assertTrue(page.performOk());
        // An empty folder is stored as null, not as an empty string.
        assertNull(Config.ImageMagickHome);
        editor.onSelection(Arrays.asList(a));
        assertEquals("Photo Information: a.png", editor.header.getText());
        editor.dispose();
        parent.dispose();
    }
}
