/*
 * Writes resized copies of a photo for each configured image category plus the thumbnail type,
 * skipping a category when it needs no scaling, when the original's size is unknown, or when the
 * original already fits. Scaling runs either in-process with ImageIO and Java2D or by starting
 * ImageMagick's convert program. The choice is made when the class loads, by trying to run
 * convert, and is kept in useJavaConvert. The Java path returns the decoded original so later
 * categories for the same photo reuse it, while the ImageMagick path returns null. The file also
 * reads image metadata through ImageInfo.
 */
package cbg.photo;

import org.apache.commons.exec.PumpStreamHandler;
import org.devlib.schmidt.imageinfo.ImageInfo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Creates the scaled page, large image and thumbnail versions of photos,
 * using ImageMagick when it is available and the Java image tools otherwise.
 */
public class CBGImage {
  /**
   * TRUE selects the Java image tools and FALSE selects ImageMagick; it stays null until
   * checkForImageMagick runs.
   */
  protected static Boolean useJavaConvert;
  
  static {
    // Loading the class therefore starts an external process once.
    checkForImageMagick();
  }
  
  /**
   * If the image's height or width are below the size we want then leave
   * them be.
   */
  public static List createScaledImages(Photo photo) {
    BufferedImage original = null;
    
    List newImages = new ArrayList();
    
    // thumbnail goes after all the others
    ImageCategory categories[] = new ImageCategory[photo.config.imageCategories.size() + 1];
    photo.config.imageCategories.toArray(categories);
    categories[categories.length - 1] = photo.config.thumbnailType();
    
    for (int i = 0; i < categories.length; i++) {
      ImageCategory category = categories[i];
      // A category whose typeName is IMAGE never gets a scaled file here.
      if (category.typeName == "IMAGE") continue;
      
      String newFilename = category.imageFilename(photo);
      
      // want to know if original is bigger than new size, if so, create new image
      if (!category.requireScaling(photo, newFilename)) continue;
      
      String newLocation = photo.directory + "/" + newFilename;
      
      // The size comes from the shared ImageSizeCache; a width or height of -1 means the size
      // could not be read, and the category is skipped.
      Dimension originalSize = ImageSizeCache.soleInstance().open(photo.filePath());
      
      if (originalSize.width == -1 || originalSize.height == -1) {
        continue;
      }
      
      int categoryWidth = Integer.parseInt(category.width);
      int categoryHeight = Integer.parseInt(category.height);
      // Both sides must fit for the category to be skipped: a 800x600 original against 1024x768 is
      // skipped, while 1600x1200 is scaled.
      if (originalSize.width <= categoryWidth && originalSize.height <= categoryHeight) {
        continue;
      }
      
      System.out.print("  Writing " + photo.filePath() + " at " + category.geometry() + " ... ");
      
      // The path is listed before the conversion runs; conversion errors are caught and printed,
      // so it is listed even when no file gets written.
      newImages.add(Files.toAbsolute(newLocation));
      
      // The decoded original is passed back in, so the Java path reads the source file once per
      // photo instead of once per category.
      original = createScaledImage(photo, category, newLocation, original);
    }
    
    // flush releases the resources held by the cached original once every category is done.
    if (original != null) original.flush();
    
    return newImages;
  }
  
  /**
   * Returns the bufferedImage so we don't have to reload it every time in the
   * local case.
   */
  private static BufferedImage createScaledImage(Photo photo, ImageCategory category,
                                                 String newLocation, BufferedImage image) {
    String newWidth = category.width;
    String newHeight = category.height;
    String quality = category.quality;
    String location = photo.filePath();
    
    if (useJavaConvert()) {
      return jdk14Convert(newWidth, newHeight, quality, location, newLocation, image);
    } else {
      return imageMagickConvert(newWidth, newHeight, quality, location, newLocation, image);
    }
  }
  
  private static BufferedImage jdk14Convert(String newWidth, String newHeight,
                                            String quality, String location,
                                            String newLocation, BufferedImage image) {
    try {
      long s = System.currentTimeMillis();
      // A null image means nothing was cached yet; the read time is printed after "R:".
      if (image == null) {
        image = ImageIO.read(Files.toAbsolute(location));
        System.out.print(" R: " + StringUtil.elapsedTime(System.currentTimeMillis() - s, false));
      }
      s = System.currentTimeMillis();
      // The target size keeps the original's aspect ratio and comes from getConvertedDimension.
      Dimension dim = getConvertedDimension(image, newWidth, newHeight);
      // TYPE_INT_RGB drops any alpha channel before the image is written.
      BufferedImage bufferedScale = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = bufferedScale.createGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      // The image is smoothed by getScaledInstance and then drawn onto the new buffer at the
      // origin.
      g2d.drawImage(image.getScaledInstance(dim.width, dim.height, Image.SCALE_SMOOTH), 0, 0, null);
      g2d.dispose();
      
      ImageWriter writer = getImageWriter(newLocation);
      File out = new File(Files.toAbsolutePath(newLocation));
      ImageOutputStream ios = ImageIO.createImageOutputStream(out);
      try {
        writer.setOutput(ios);
        writer.write(bufferedScale);
      } finally {
        // The output stream is closed even when write throws.
        ios.close();
      }
      
      long e = System.currentTimeMillis() - s;
      System.out.println(" W: " + StringUtil.elapsedTime(e, false));
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    
    return image;
  }
  
  private static ImageWriter getImageWriter(String newLocation) {
    // The writer follows the new file's extension, so a .png image holds PNG data. next() throws
    // NoSuchElementException if none is registered.
    Iterator writers = ImageIO.getImageWritersBySuffix(newLocation.substring(newLocation.lastIndexOf('.') + 1));
    return (ImageWriter) writers.next();
  }
  
  private static Dimension getConvertedDimension(BufferedImage image, String newWidth,
                                                 String newHeight) {
    
    Dimension dim = new Dimension();
    
    int desiredWidth = Integer.parseInt(newWidth);
    int desiredHeight = Integer.parseInt(newHeight);
    
    int width, height;
    // Width over height as a float, so 1600x1200 gives 1.333 and 1200x1600 gives 0.75. Sizes below
    // are truncated to int.
    float aspectRatio = (float) image.getWidth() / image.getHeight();
    if (aspectRatio > 1.0f) {
      // width is bigger
      if (desiredHeight < desiredWidth) {
        height = desiredHeight;
        width = (int) (height * aspectRatio);
      } else {
        // For 1600x1200 with a desired 100x100 the width is fixed: 100 wide and 75 high.
        width = desiredWidth;
        height = (int) (width / aspectRatio);
      }
    } else {
      // height is bigger
      if (desiredWidth == desiredHeight) {
        // Square targets, and square images, fix the height: 1200x1600 into 100x100 gives 75 wide
        // and 100 high.
        height = desiredHeight;
        width = (int) (height * aspectRatio);
      } else if (desiredWidth < desiredHeight) {
        // For 1200x1600 with a desired 480x640 the width is fixed: 480 wide and 640 high.
        width = desiredWidth;
        height = (int) (width / aspectRatio);
      } else {
        height = desiredHeight;
        width = (int) (height * aspectRatio);
      }
    }
    
    dim.setSize(width, height);
    
    return dim;
  }
  
  private static BufferedImage imageMagickConvert(String newWidth, String newHeight,
                                                  String quality, String location,
                                                  String newLocation, BufferedImage baseImage) {
    try {
      long s = System.currentTimeMillis();
      // With no ImageMagickHome set, convert is looked up on the system path.
      String path = Config.ImageMagickHome == null ? "" : Config.ImageMagickHome + "/";
      // convert's -geometry WxH resizes the image to fit within that box and keeps its aspect
      // ratio.
      String[] cmd = {
      path + "convert",
      "-geometry",
      newWidth + "x" + newHeight,
      "-quality",
      quality,
      Files.toAbsolutePath(location),
      Files.toAbsolutePath(newLocation)
      };
      Process process = Runtime.getRuntime().exec(cmd);
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream pOut = new PrintStream(out);
      PumpStreamHandler handler;
      // convert's standard output is captured in the buffer, and its error output goes straight to
      // System.out.
      handler = new PumpStreamHandler(pOut, System.out);
      handler.setProcessInputStream(process.getOutputStream());
      handler.setProcessOutputStream(process.getInputStream());
      handler.setProcessErrorStream(process.getErrorStream());
      handler.start();
      process.waitFor();
      System.out.println(" convert: " + StringUtil.elapsedTime(System.currentTimeMillis() - s, false));
      int exitValue = process.exitValue();
      // The captured output is printed to standard error only when convert exits with a non-zero
      // code.
      if (exitValue != 0) {
        System.err.println(out.toString());
      }
      handler.stop();
    } catch (IOException e1) {
      e1.printStackTrace();
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    // Returning null means createScaledImages passes no cached image along on this path.
    return null;
  }
  
  private static boolean useJavaConvert() {
    // Runs the check lazily in case the static initializer has not set the flag yet.
    if (useJavaConvert == null) checkForImageMagick();
    return useJavaConvert.booleanValue();
  }
  
  /**
   * Runs ImageMagick's convert; if it exits cleanly ImageMagick is used,
   * otherwise the Java image tools are.
   */
  private static void checkForImageMagick() {
    // Defaulting to TRUE means a failure to start convert, or an interrupt, selects the Java path.
    useJavaConvert = Boolean.TRUE;
    try {
      String path = Config.ImageMagickHome == null ? "" : Config.ImageMagickHome + "/";
      // convert is run with no arguments; an exit code of 0 is taken as ImageMagick being present.
      String[] cmd = { path + "convert"};
      Process process = Runtime.getRuntime().exec(cmd);
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream pOut = new PrintStream(out);
      PumpStreamHandler handler;
      // Both of the probe's output streams go to a buffer that is never read, so the probe prints
      // nothing of its own.
      handler = new PumpStreamHandler(pOut, pOut);
      handler.setProcessInputStream(process.getOutputStream());
      handler.setProcessOutputStream(process.getInputStream());
      handler.setProcessErrorStream(process.getErrorStream());
      handler.start();
      process.waitFor();
      int exitValue = process.exitValue();
      if (exitValue == 0) useJavaConvert = Boolean.FALSE;
      handler.stop();
    } catch (IOException e) {
      // ignore
    } catch (InterruptedException e) {
      // ignore
    }
    
    if (useJavaConvert.booleanValue()) {
      System.out.println("ImageMagick not found, using Java image tools.");
    } else {
      System.out.println("ImageMagick found.");
    }
  }
  
  public static ImageInfo load(File toLoad) {
    // Delegates to loadImageInfo, so it also returns null for a missing file.
    return loadImageInfo(toLoad);
  }
  
  /**
   * Returns null for a missing file. The stream is closed before
   * returning, so check() must read everything the caller needs.
   */
  public static ImageInfo loadImageInfo(File toLoad) {
    FileInputStream in = null;
    
    try {
      // The file is resolved with Files.toAbsolute before it is opened.
      File realFile = Files.toAbsolute(toLoad);
      in = new FileInputStream(realFile);
      ImageInfo info = new ImageInfo();
      
      // check() then skips collecting comments and counting the images in the file.
      info.setCollectComments(false);
      info.setDetermineImageNumber(false);
      info.setInput(in);
      info.check();
      
      return info;
    } catch (FileNotFoundException e) {
      // Only a missing file is caught here; the trace is printed and null is returned below.
      e.printStackTrace();
    } finally {
      try {
        if (in != null) in.close();
      } catch (IOException ex) {
        // ignore
      }
    }
    
    return null;
  }
}
