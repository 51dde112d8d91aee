/*
 * The workbench plug-in class: it keeps its one instance for static lookup, sets defaults for the
 * home, use-default and photoset preferences, and resolves icon names against the bundle's root
 * entry. CPhotoGlobal uses getDefault() to choose between these bundle icons and class-path icons.
 */
package cbg.photo.ui;

import cbg.photo.Config;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class CPhotoPlugin extends AbstractUIPlugin {
  private static CPhotoPlugin plugin;

  /** Created once by the workbench when the bundle starts. */
  public CPhotoPlugin() {
    plugin = this;
  }

  public static CPhotoPlugin getDefault() {
    return plugin;
  }

  protected void initializeDefaultPreferences(IPreferenceStore store) {
    super.initializeDefaultPreferences(store);
    // Reading CPhotoGlobal.DEFAULT_HOME initializes that class, whose constructor sets it from
    // Config.getCPhotoHome().
    store.setDefault("cbg.photo.gui.home", CPhotoGlobal.DEFAULT_HOME);
    store.setDefault("cbg.photo.gui.useDefault", true);
    store.setDefault("cbg.photo.gui.photoset", Config.PHOTOSETS_FILE);
  }

  public ImageDescriptor internalGetImageDescriptor(String relativePath) {
      String iconPath = "icons/"; //$NON-NLS-1$
      try {
          URL installURL = getBundle().getEntry("/");
          // Resolved against the bundle root, so "clock.gif" becomes the bundle's icons/clock.gif.
          URL url = new URL(installURL, iconPath + relativePath);
          return ImageDescriptor.createFromURL(url);
      } catch (MalformedURLException e) {
          // should not happen
          return ImageDescriptor.getMissingImageDescriptor();
      }
  }
}
