package cbg.photo.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ThumbnailEditorInput implements IEditorInput
{

    /**
     * No adapters are offered; every request returns null.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * The input lives only as long as its view, so it is kept out of the recent files list.
     */
    public boolean exists() {
        return false;
    }

    /**
     * No image of its own: the editor shows the icon it is registered with.
     */
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        return "Photo Information";
    }

    /**
     * Not saved with the workbench state; the view opens the editor again.
     */
    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return getName();
    }

    /**
     * Every input stands for the one "Photo Information" editor, so the workbench reuses an open one.
     */
    public boolean equals(Object other) {
        return other instanceof ThumbnailEditorInput;
    }

    public int hashCode() {
        return getName().hashCode();
    }

}
