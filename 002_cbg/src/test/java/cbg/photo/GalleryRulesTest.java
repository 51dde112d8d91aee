/*
 * Checks, in-process, rules the generator relies on: sort options, the settings folder following
 * the home, photo field order, ignore patterns, the FlatChecker's change tracking, EXIF reading of
 * a looping directory list and template substitution. Before each test Config's home and starting
 * folder and Files.relativeRoot point at a fresh temporary tree, since these are static and shared
 * across tests. Tests that turn on the static Config.EXIF turn it off in finally, so later tests
 * see it off.
 */
package cbg.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cbg.photo.util.FlatChecker;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the generator's jobs rest on. */
class GalleryRulesTest {
  @TempDir
  Path tmp;
  File photos;

  @BeforeEach
  void home() {
    Config.setCPhotoHome(tmp.resolve("home").toString());
    photos = tmp.resolve("photos").toFile();
    photos.mkdirs();
    Config.setStartingDir(photos.getPath());
    // Albums built from Files.newFile(".") start from this folder.
    Files.relativeRoot = photos;
  }

  static void touch(File dir, String... names) throws Exception {
    // Creates empty files; only names and times matter for these rules.
    dir.mkdirs();
    for (String name : names)
      new File(dir, name).createNewFile();
  }

  @Test
  void reverseOrderSortsAlbumsAndPhotos() throws Exception {
    touch(photos, "a.jpg", "c.jpg", "b.jpg");
    touch(new File(photos, "Apple"), "x.jpg");
    touch(new File(photos, "Zoo"), "y.jpg");
    java.nio.file.Files.writeString(new File(photos, "config.xml").toPath(), "<cphoto><options>"
        + "<option name=\"sort_subalbums_by\" value=\"title\" order=\"reverse\"/>"
        + "<option name=\"sort_photos_by\" value=\"filename\" order=\"reverse\"/>"
        + "</options><imagecategories/><photofields/></cphoto>");
    // A null checker is enough to build the album tree here.
    Album root = new Album(Files.newFile("."), null);
    // Reverse title puts Zoo before Apple; reverse file name gives c, b, a.
    assertEquals("[Zoo, Apple]", root.albums.toString());
    assertEquals("[c.jpg, b.jpg, a.jpg]", root.photos.toString());
  }

  @Test
  void sortByModificationTimeAndUnknownNames() throws Exception {
    touch(photos, "a.jpg", "b.jpg", "c.jpg");
    touch(new File(photos, "Apple"), "x.jpg");
    touch(new File(photos, "Zoo"), "y.jpg");
    String[] oldestFirst = {"a.jpg", "c.jpg", "Zoo", "b.jpg", "Apple"};
    for (int i = 0; i < oldestFirst.length; i++)
      new File(photos, oldestFirst[i]).setLastModified(1000000000000L + i * 60000);
    String options = "<cphoto><options><option name=\"sort_subalbums_by\" value=\"%s\"/><option "
        + "name=\"sort_photos_by\" value=\"%s\"/></options><imagecategories/><photofields/></cphoto>";
    File config = new File(photos, "config.xml");
    // both directions, so equal times in any listed order fail
    java.nio.file.Files.writeString(config.toPath(), String.format(options, "mtime", "mtime"));
    Album root = new Album(Files.newFile("."), null);
    // By time, albums run Zoo (index 2) then Apple (4), and photos a (0), c (1), b (3).
    assertEquals("[Zoo, Apple][a.jpg, c.jpg, b.jpg]", root.albums.toString() + root.photos);
    java.nio.file.Files.writeString(config.toPath(), String.format(options, "reverse mtime", "reverse mtime"));
    root = new Album(Files.newFile("."), null);
    assertEquals("[Apple, Zoo][b.jpg, c.jpg, a.jpg]", root.albums.toString() + root.photos);
    // a name the option does not know: albums by title, photos by file name
    java.nio.file.Files.writeString(config.toPath(), String.format(options, "size", "size"));
    root = new Album(Files.newFile("."), null);
    // size is unknown, so albums fall back to title and photos to file name.
    assertEquals("[Apple, Zoo][a.jpg, b.jpg, c.jpg]", root.albums.toString() + root.photos);
  }

  @Test
  void settingsFolderFollowsTheHome() {
    // The settings root is worked out under the first home; after setCPhotoHome, WHATS_NEW_FILE
    // lies under the new home's .settings folder.
    Config.getSettingsRoot();
    Config.setCPhotoHome(tmp.resolve("other").toString());
    assertTrue(Config.WHATS_NEW_FILE.startsWith(tmp.resolve("other/.settings/").toString()), Config.WHATS_NEW_FILE);
  }

  @Test
  void listedPhotoFieldsComeFirst() throws Exception {
    File config = new File(photos, "config.xml");
    java.nio.file.Files.writeString(config.toPath(), "<cphoto><options/><imagecategories/><photofields>"
        + "<photofield name=\"date\"/></photofields></cphoto>");
    Config parsed = new Config();
    parsed.parse(config);
    // The listed date comes before the defaults title and order.
    assertEquals(List.of("date", "title", "order"), parsed.getOrderedPhotoFields());
  }

  @Test
  void ignorePatterns() throws Exception {
    touch(photos, "bad.jpg", "bed.jpg", "bd.jpg", "x.tmp", "keep.jpg");
    // One pattern per line: ? matches exactly one character, so bd.jpg does not match b?d.jpg, and
    // * matches any run.
    java.nio.file.Files.writeString(new File(photos, ".cphoto-ignore").toPath(), "b?d.jpg\n*.tmp\nplain.jpg\n");
    Map ignored = Files.fileToHash(photos.getPath(), ".cphoto-ignore", photos.getPath());
    // A line without wildcards is a key even with no such file; wildcard lines give only the files
    // they match.
    assertEquals(Set.of("bad.jpg", "bed.jpg", "x.tmp", "plain.jpg"), ignored.keySet());
  }

  @Test
  void changeCheckerFindsNewChangedAndRemovedFilesAndExifYears() throws Exception {
    File settings = tmp.resolve("settings").toFile();
    File album = new File(photos, "A");
    File sea = CPhotoTest.photo(album, "sea.jpg", "2019:07:14 10:30:00");
    touch(photos, "b.jpg", "gone.jpg");
    File b = new File(photos, "b.jpg");
    Config.EXIF = true;
    try {
      FlatChecker checker = new FlatChecker(settings);
      // On the first run each new file is changed; index.html is not counted.
      assertTrue(checker.visit(sea));
      assertTrue(checker.visit(b));
      assertTrue(checker.visit(new File(photos, "gone.jpg")));
      assertFalse(checker.visit(new File(photos, "index.html")));
      assertTrue(checker.hasDirectoryChanged(album));
      // sea.jpg's EXIF date marks 2019 changed.
      assertTrue(checker.hasYearChanged(2019));
      // done, then store, saves the state to the settings folder, where the next checker reads it.
      checker.done();
      checker.store();

      new File(photos, "gone.jpg").delete();
      // Moving b.jpg's time back 5 s makes it differ from the stored one.
      b.setLastModified(b.lastModified() - 5000);
      checker = new FlatChecker(settings);
      // An untouched sea.jpg no longer counts as changed.
      assertFalse(checker.visit(sea));
      assertTrue(checker.visit(b));
      checker.done();
      // A's only photo is unchanged, so the folder is too.
      assertFalse(checker.hasDirectoryChanged(album));
      // Only b.jpg changed; the deleted gone.jpg is reported as removed by its absolute path.
      assertEquals(1, checker.getChangedFiles().size());
      assertEquals(new File(photos, "gone.jpg").getAbsolutePath(), checker.getRemovedFiles().get(0));
    } finally {
      Config.EXIF = false;
    }
  }

  @Test
  void exifDateWhenTheDirectoryListLoops() throws Exception {
    File sea = CPhotoTest.photo(photos, "sea.jpg", "2019:07:14 10:30:00");
    byte[] data = java.nio.file.Files.readAllBytes(sea.toPath());
    data[37] = 8; // the first directory's next-directory offset points back at itself
    java.nio.file.Files.write(sea.toPath(), data);
    Config.EXIF = true;
    try {
      // Run in another thread so that, if the read loops, the test fails after 10 s instead of
      // hanging.
      CalendarJ date = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Files.dateFor(sea.getPath()));
      // The looping list still yields the 2019 date.
      assertEquals(2019, date.get(Calendar.YEAR));
    } finally {
      Config.EXIF = false;
    }
  }

  @Test
  void templateSubstitution() throws Exception {
    HTMLTemplate template = new TreeTemplate(new Config());
    Map subs = new HashMap();
    subs.put("X", "a$1");
    // Values holding $ and \ come through literally, as the expected string shows.
    template.setTemplate("price", "$5 \\ day");
    // [X] takes the map value, an unknown [Y] stays as written, and {top} and {price} insert named
    // templates.
    assertEquals("<b>Top</b> a$1 [Y] $5 \\ day", template.makeSubstitutions("<b>{top}</b> [X] [Y] {price}", subs));
    // An unknown {name} throws.
    assertThrows(RuntimeException.class, () -> template.makeSubstitutions("{nosuch}", subs));

    // the album's short description in place of [SHORT] in its description
    touch(photos, "a.jpg");
    // albums.xml in the settings root gives the album . a short description and a description that
    // uses [SHORT].
    java.nio.file.Files.writeString(new File(Config.getSettingsRoot(), "albums.xml").toPath(), "<albums><album "
        + "filename=\".\" date=\"1\"><shortdesc>$5 \\ day</shortdesc><description>[SHORT] entry</description></album></albums>");
    Album root = new Album(Files.newFile("."), null);
    AlbumTemplate albumTemplate = new AlbumTemplate(root.config);
    albumTemplate.read();
    // [SHORT] is replaced by the short description, with $ and \ kept literally.
    assertTrue(albumTemplate.albumHeader(root).contains("$5 \\ day entry"));
  }
}
