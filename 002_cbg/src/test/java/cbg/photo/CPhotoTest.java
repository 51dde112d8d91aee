/*
 * Runs the CPhoto command in a child JVM on the test's class path, against photo trees built in a
 * temporary folder, and checks the files it writes. photo draws a gradient image and may splice an
 * EXIF date block into a JPEG; cphoto returns the child's exit status; head reads a file's first
 * four bytes to compare image formats. The ImageMagick test repeats one command to check
 * incremental runs by modification times, What's New order, rescaling and removal. The other tests
 * cover the Java image tools, bad options and FileCopier.
 */
package cbg.photo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import cbg.photo.util.FileCopier;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The generator's jobs, each run as its users run it: CPhoto in its own JVM. */
class CPhotoTest {
  /**
   * A fresh temporary folder for each test.
   */
  @TempDir
  Path tmp;

  /** Writes a 400x300 image; a JPEG may carry an EXIF creation date ("yyyy:MM:dd HH:mm:ss"). */
  static File photo(File dir, String name, String exifDate) throws Exception {
    // Creates the album folder if it is missing.
    dir.mkdirs();
    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setPaint(new GradientPaint(0, 0, Color.BLUE, 400, 300, Color.YELLOW));
    g.fillRect(0, 0, 400, 300);
    g.dispose();
    File file = new File(dir, name);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG for a .png name, JPEG for any other.
    ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
    byte[] data = out.toByteArray();
    if (exifDate != null) {
      // APP1 "Exif": IFD0 points at an EXIF sub-IFD holding DateTimeOriginal (0x9003)
      ByteBuffer app1 = ByteBuffer.allocate(76);
      app1.putShort((short) 0xFFE1).putShort((short) 74).put("Exif\0\0".getBytes());
      app1.put("MM".getBytes()).putShort((short) 42).putInt(8);
      app1.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
      app1.putShort((short) 1).putShort((short) 0x9003).putShort((short) 2).putInt(20).putInt(44).putInt(0);
      app1.put((exifDate + "\0").getBytes());
      // The block goes right after the first two bytes, the JPEG start marker, ahead of the
      // encoder's own segments; the array grows by the block's 76 bytes.
      byte[] withExif = new byte[data.length + 76];
      System.arraycopy(data, 0, withExif, 0, 2);
      System.arraycopy(app1.array(), 0, withExif, 2, 76);
      System.arraycopy(data, 2, withExif, 78, data.length - 2);
      data = withExif;
    }
    java.nio.file.Files.write(file.toPath(), data);
    return file;
  }

  static int cphoto(String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    // The child uses the same java binary and class path as the test, so it runs the same classes.
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "cbg.photo.CPhoto";
    System.arraycopy(args, 0, cmd, 4, args.length);
    // inheritIO puts the child's output in the test log; waitFor returns its exit status.
    return new ProcessBuilder(cmd).inheritIO().start().waitFor();
  }

  static String read(File file) throws Exception {
    return java.nio.file.Files.readString(file.toPath());
  }

  static byte[] head(File file) throws Exception {
    // copyOf pads with zeros if the file is shorter than four bytes.
    return Arrays.copyOf(java.nio.file.Files.readAllBytes(file.toPath()), 4);
  }

  @Test
  void galleryWithImageMagickThenIncrementalRun() throws Exception {
    // Skipped where ImageMagick's convert is not at /usr/bin.
    assumeTrue(new File("/usr/bin/convert").canExecute(), "ImageMagick is not installed");
    File photos = tmp.resolve("my/photos").toFile();
    File home = tmp.resolve("home").toFile();
    photo(new File(photos, "Beach"), "sea.jpg", "2019:07:14 10:30:00");
    photo(new File(photos, "Beach"), "sand.jpg", null);
    photo(new File(photos, "Garden"), "tree.png", null);
    // -home relative to the working folder, not to the photo folder
    String relativeHome = Path.of("").toAbsolutePath().relativize(home.toPath()).toString();
    String[] run = {"-home", relativeHome, "-imagemagick", "/usr/bin", "-exif", photos.getPath()};
    // Status 0 means the run ended normally.
    assertEquals(0, cphoto(run));

    // the home folder with the default templates
    assertTrue(new File(home, "CPhotoConfig.xml").isFile());
    assertTrue(new File(home, "templates/album.xml").isFile());
    // album and photo pages for each size, scaled images, the tree
    assertTrue(read(new File(photos, "index.html")).contains("<a href=\"Beach/\">Beach</a>"));
    assertTrue(read(new File(photos, "Beach/index.html")).contains("sand_100x100.jpg"));
    assertTrue(read(new File(photos, "Beach/sea.jpg.small.html")).contains("sea_320x240.jpg"));
    assertTrue(new File(photos, "Beach/sea.jpg.html").isFile());
    // Thumbnails keep the source format: the PNG's thumbnail starts with the same four bytes.
    assertArrayEquals(head(new File(photos, "Garden/tree.png")), head(new File(photos, "Garden/tree_100x100.png")));
    assertTrue(read(new File(photos, "tree.html")).contains("./Garden/"));
    // the calendar, the EXIF date putting sea.jpg in 2019
    assertTrue(read(new File(photos, "cal.html")).contains("cal-2019.html"));
    // Day 14 links to the year's index because of sea.jpg's EXIF date.
    assertTrue(read(new File(photos, "cal-2019.html")).contains("<a href=\"./indexcal-2019.html\">14</a>"));
    // The calendar photo page is the photo's name with a c prefix, in its album folder.
    assertTrue(read(new File(photos, "indexcal-2019.html")).contains("./Beach/csea.jpg.html"));
    assertTrue(new File(photos, "Beach/csea.jpg.html").isFile());
    // sea.jpg and sand.jpg are both new in Beach, so the count is 2.
    assertTrue(read(new File(photos, "whatsnew.html")).contains("2 new photos in <a href=\"./Beach/\">"));

    // a second run with no change rewrites no album or photo page
    File beachIndex = new File(photos, "Beach/index.html");
    File rootIndex = new File(photos, "index.html");
    // Modification times show whether a later run rewrote a page.
    long beachTime = beachIndex.lastModified();
    long rootTime = rootIndex.lastModified();
    assertEquals(0, cphoto(run));
    assertEquals(beachTime, beachIndex.lastModified());
    assertEquals(rootTime, rootIndex.lastModified());

    // a run with one new photo: only its album is rewritten, What's New keeps the first run
    photo(new File(photos, "Garden"), "rose.jpg", "2019:08:01 09:00:00");
    assertEquals(0, cphoto(run));
    assertEquals(beachTime, beachIndex.lastModified());
    // Garden's index is rewritten to list the new thumbnail.
    assertTrue(read(new File(photos, "Garden/index.html")).contains("rose_100x100.jpg"));
    String whatsNew = read(new File(photos, "whatsnew.html"));
    // The newest entry comes first: this run's Garden line before the first run's Beach line.
    assertTrue(whatsNew.indexOf("1 new photo in <a href=\"./Garden/\">")
        < whatsNew.indexOf("2 new photos in <a href=\"./Beach/\">"), whatsNew);

    // a photo replaced by a wider one is rescaled; a deleted photo leaves its year's pages
    ImageIO.write(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "Beach/sand.jpg"));
    new File(photos, "Beach/sea.jpg").delete();
    assertEquals(0, cphoto(run));
    // The old 400x300 image filled 320x240 exactly; the new 600x200 one cannot keep its shape at
    // full height, so a height under 240 shows it was rescaled.
    assertTrue(ImageIO.read(new File(photos, "Beach/sand_320x240.jpg")).getHeight() < 240);
    // sea.jpg leaves the 2019 index while rose.jpg, also dated 2019, keeps that page.
    assertFalse(read(new File(photos, "indexcal-2019.html")).contains("sea.jpg"));
    assertTrue(read(new File(photos, "indexcal-2019.html")).contains("rose.jpg"));
  }

  @Test
  void javaImageToolsWithoutImageMagick() throws Exception {
    File photos = tmp.resolve("photos").toFile();
    photo(new File(photos, "Garden"), "tree.png", null);
    photo(new File(photos, "Garden"), "rose.jpg", null);
    // a photo whose page names are too long to be written: the run goes on to the other photos
    photo(new File(photos, "Garden"), "a".repeat(245) + ".jpg", null);
    String home = tmp.resolve("home").toString();
    // -imagemagick points at tmp, which holds no ImageMagick, so the Java image tools are used;
    // exit 0 shows the run got past the over-long name.
    assertEquals(0, cphoto("-home", home, "-imagemagick", tmp.toString(), photos.getPath()));
    assertTrue(new File(photos, "Garden/tree.png.small.html").isFile());
    assertTrue(new File(photos, "Garden/ctree.png.small.html").isFile());
    // Both the small image and the thumbnail keep the source format.
    assertArrayEquals(head(new File(photos, "Garden/tree.png")), head(new File(photos, "Garden/tree_320x240.png")));
    assertArrayEquals(head(new File(photos, "Garden/rose.jpg")), head(new File(photos, "Garden/rose_100x100.jpg")));
    // bad options: usage and exit status 1
    assertEquals(1, cphoto("-home", home));
    // An unknown option.
    assertEquals(1, cphoto("-nosuch", photos.getPath()));
  }

  @Test
  void fileCopierCopiesTheListedFiles() throws Exception {
    File src = tmp.resolve("src").toFile();
    photo(new File(src, "Beach"), "sea.jpg", null);
    File xml = tmp.resolve("list.xml").toFile();
    // Two entries: sea.jpg from Beach into two destination folders, and gone.jpg, which does not
    // exist, into best.
    java.nio.file.Files.writeString(xml.toPath(), "<files><file name=\"sea.jpg\"><source path=\"Beach\"/>"
        + "<destdir path=\"2019/summer\"/><destdir path=\"best\"/></file>"
        + "<file name=\"gone.jpg\"><source path=\"Beach\"/><destdir path=\"best\"/></file></files>");
    File dest = tmp.resolve("dest").toFile();
    new FileCopier().go(src.getPath(), dest.getPath(), xml.getPath());
    // Equal length shows the whole file was copied.
    assertEquals(new File(src, "Beach/sea.jpg").length(), new File(dest, "2019/summer/sea.jpg").length());
    assertTrue(new File(dest, "best/sea.jpg").isFile());
    // A missing source leaves no file at its destination.
    assertFalse(new File(dest, "best/gone.jpg").exists());
  }
}
