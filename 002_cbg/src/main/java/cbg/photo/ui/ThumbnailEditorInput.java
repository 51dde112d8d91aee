package cbg.photo.ui;

import org.eclipse.ui.IEditorInput;

public class ThumbnailEditorInput implements IEditorInput
{

    /**
     * No adapters are offered; every request returns null.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

}
