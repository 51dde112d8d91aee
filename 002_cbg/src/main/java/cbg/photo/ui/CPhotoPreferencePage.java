package cbg.photo.ui;

import cbg.photo.util.Prefs;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the given preference store. That way,
 * preferences can be accessed directly via the preference store.
 */

public class CPhotoPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

    private DirectoryFieldEditor imageMagickPath;
    private BooleanFieldEditor showPathInTitle;
	
    /**
     * The workbench's Preferences dialog creates the page this way, on the cPhoto store.
     */
    public CPhotoPreferencePage() {
        this("cPhoto", CPhotoGlobal.getDefault().getPrefs());
    }

    /**
     * FLAT lays the editors out without group boxes; every value is loaded from and saved to the
     * given Prefs store.
     */
    public CPhotoPreferencePage(String title, Prefs prefs) {
        super(title, FieldEditorPreferencePage.FLAT);
        setPreferenceStore(prefs);
    }
    
    /**
     * Creates the field editors. Field editors are abstractions of
     * the common GUI blocks needed to manipulate various types
     * of preferences. Each field editor knows how to save and
     * restore itself.
     */
    protected void createFieldEditors() {
        
        // "image_magick" and "showPath" are the store keys, so renaming one drops any saved value.
        // The home is a folder (Config.ImageMagickHome + "/convert"); '&' marks the mnemonic letter.
        imageMagickPath = new DirectoryFieldEditor("image_magick", "&ImageMagic Home", getFieldEditorParent());
        showPathInTitle = new BooleanFieldEditor("showPath", "&Display the full path in title", getFieldEditorParent());
        
        // Only added editors are loaded, stored and reset by the page.
        addField(imageMagickPath);
        addField(showPathInTitle);
    }
    
    public void init(IWorkbench workbench) {
    }
    
}
