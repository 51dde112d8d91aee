/*
 * Parses the command line, sets Config's home and starting folder and the Files root, then builds
 * the album tree of the photo folder and writes its pages. What's New is set up with a FlatChecker
 * over the settings root before the root Album is built with that same checker. The photo map,
 * album pages and tree page are written next, then What's New is finished, and the checker's state
 * is stored last.
 */
package cbg.photo;

import cbg.photo.util.FlatChecker;

import java.io.File;
import java.io.IOException;

/**
 * The command-line program: generates the gallery for a photo folder tree.
 * <pre>CPhoto [-home dir] [-exif] [-albumonly] [-imagemagick dir] photoFolder</pre>
 */
public class CPhoto {
  /** Writes the album pages only, without the photo pages. */
  public static boolean showAlbumOnly;

  public static void main(String[] args) throws IOException {
    String startDir;
    try {
      // readOptions also sets home, showAlbumOnly and Config fields as it goes.
      startDir = readOptions(args);
    } catch (InvalidOptionsException e) {
      System.err.println("usage: CPhoto [-home cPhotoHome] [-exif] [-albumonly] [-imagemagick dir] photoFolder");
      // Exit status 1 on bad options; the return only lets startDir count as assigned.
      System.exit(1);
      return;
    }
    // A -home path is made absolute against the working folder; without it getCPhotoHome is called
    // and its result dropped.
    if (home != null)
      Config.setCPhotoHome(new File(home).getAbsolutePath());
    else
      Config.getCPhotoHome();
    Config.setStartingDir(startDir);
    // Set before Files.newFile(".") is called for the root album.
    Files.relativeRoot = new File(Config.getStartingPath());
    FlatChecker checker = new FlatChecker(new File(Config.getSettingsRoot()));
    WhatsNew.setup(checker);
    Album root = new Album(Files.newFile("."), checker);
    new PhotoMap(root).outputHTML();
    root.outputHTML();
    root.outputTreeHTML();
    WhatsNew.soleInstance().done(root);
    // Stored only after all pages are written.
    checker.store();
  }

  /**
   * Set by -home; null when the option is absent.
   */
  private static String home;

  private static String readOptions(String[] args) throws InvalidOptionsException {
    String startDir = null;
    for (int i = 0; i < args.length; i++) {
      // -home and -imagemagick take the next argument and i skips it; as the last word, without a
      // value, the flag falls through and, starting with a dash, is rejected.
      if (args[i].equals("-home") && i + 1 < args.length)
        home = args[++i];
      else if (args[i].equals("-imagemagick") && i + 1 < args.length)
        Config.ImageMagickHome = args[++i];
      else if (args[i].equals("-exif"))
        Config.EXIF = true;
      else if (args[i].equals("-albumonly"))
        showAlbumOnly = true;
      else if (args[i].startsWith("-") || startDir != null)
        throw new InvalidOptionsException();
      else
        startDir = args[i];
    }
    // E.g. "-home h" alone: h is taken as home, no folder remains, and this throws.
    if (startDir == null)
      throw new InvalidOptionsException();
    return startDir;
  }
}
