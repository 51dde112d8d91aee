package cbg.photo.ui;

import cbg.photo.Config;

import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.part.ViewPart;

public class ThumbnailViewer
    extends ViewPart
    implements ISelectionListener,
               ISelectionProvider,
               IThumbnailViewer
{
    protected ThumbnailWidget thumb;
    protected ThumbnailEditor editor;
    protected Config config;
    protected ThumbnailEditorInput input;
    /**
     * Initial capacity 3; the list grows as listeners are added.
     */
    private ListenerList selectionChangedListeners = new ListenerList(3);
    
    
    public ThumbnailViewer()
    {
        // Null if the home directory did not exist when CPhotoGlobal was first initialised.
        config = CPhotoGlobal.getDefault().getConfig();
        input = new ThumbnailEditorInput();
    }
    
    public void editorClosed()
    {
        editor = null;
    }

    public void dispose()
    {
        // Deregisters while the view site is still available, before super.dispose().
        getViewSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);

        thumb = null;        
                
        super.dispose();
    }

    
    public void showAlbumDetails(String[] albums)
    {
        // editorClosed() sets editor to null, so album selection needs an open editor.
        editor.onAlbumSelection(albums);
    }
}
