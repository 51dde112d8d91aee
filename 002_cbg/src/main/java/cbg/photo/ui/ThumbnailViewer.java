/*
 * A workbench view that shows thumbnails of resources selected in other parts and drives one
 * shared editor for their metadata. Workbench selections pass through selectionChanged to
 * PhotoSelectAction, which fills the ThumbnailWidget. Clicking thumbnails opens the editor if
 * needed, hands it the selected files and republishes them as this view's selection. The editor
 * can refuse a change of selection while it holds unsaved edits, and editorClosed makes the next
 * use open it again. Moving to another project resets the global registries and registers this
 * view with them again.
 */
package cbg.photo.ui;

import cbg.photo.Config;
import cbg.photo.IMetaListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ThumbnailViewer
    extends ViewPart
    implements ISelectionListener,
               ISelectionProvider,
               IThumbnailViewer,
               IMetaListener
{
    public static final String EDITOR_ID = "cbg.photo.ui.ThumbnailEditor";

    protected ThumbnailWidget thumb;
    /**
     * Null until first opened and again after editorClosed.
     */
    protected ThumbnailEditor editor;
    /**
     * Null when no cPhoto home existed at startup; read again whenever the root changes.
     */
    protected Config config;
    /**
     * One input is reused; all ThumbnailEditorInput objects are equal, so the workbench can hand
     * back an already open editor.
     */
    protected ThumbnailEditorInput input;
    protected PhotoSelectAction selectAction;
    /** The gallery root this view set, the folder of the registries. */
    protected String photoRoot;
    private ListenerList selectionChangedListeners = new ListenerList();
    
    
    public ThumbnailViewer()
    {
        config = CPhotoGlobal.getDefault().getConfig();
        input = new ThumbnailEditorInput();
    }
    
    /**
     * The thumbnails of the folder or files selected in the workbench (e.g. the Project
     * Explorer); selecting thumbnails shows their fields in the editor.
     */
    public void createPartControl(Composite parent)
    {
        thumb = new ThumbnailWidget(parent, SWT.NONE);
        selectAction = new PhotoSelectAction(this, thumb);
        // Runs before the widget changes its selection; setting doit to false keeps the current
        // one.
        thumb.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // Unsaved edits are saved or dropped first; Cancel keeps the old selection.
                e.doit = editor == null || editor.isOkToChangeSelection();
            }
        });
        thumb.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opened first because editor is null before the first click and after the editor
                // closes.
                openEditor();
                editor.onSelection(thumb.getSelectedFiles());
                fireSelectionChanged(getSelection());
            }
        });
        // Lets other parts follow the thumbnail selection through getSelection and the listeners
        // below.
        getSite().setSelectionProvider(this);
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
        // Applies the workbench's current selection at once; the null part keeps it from being
        // taken for this view's own.
        selectionChanged(null, getSite().getWorkbenchWindow().getSelectionService().getSelection());
    }

    public void setFocus()
    {
        if (thumb != null) thumb.setFocus();
    }

    /**
     * Resources selected in another part: one folder shows its photos and its album fields, one
     * photo its folder, several photos just those. Their project is the root of the gallery.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // Skips the view's own selections, which would otherwise come straight back as input, and
        // anything arriving before the widget exists.
        if (part == this || thumb == null || !(selection instanceof IStructuredSelection)) return;
        List files = new ArrayList();
        String root = null;
        for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
            // Elements that do not adapt to a resource, or whose resource has no file system
            // location, are skipped.
            IResource resource = Adapters.adapt(iter.next(), IResource.class);
            if (resource == null || resource.getLocation() == null) continue;
            files.add(resource.getLocation().toFile());
            // With resources from several projects, the project of the last one wins.
            root = resource.getProject().getLocation().toOSString();
        }
        // An empty result or a refusal from the editor leaves the thumbnails unchanged.
        if (files.isEmpty() || (editor != null && !editor.isOkToChangeSelection())) return;
        // The root is switched before the photos load, so the registries match the new folder.
        setPhotoRoot(root);
        if (files.size() == 1) {
            selectAction.handleSelection((File) files.get(0));
        }
        else {
            selectAction.handleMultiSelection(files);
        }
    }

    /**
     * A new root resets the metadata registries, which drops their listeners.
     */
    protected void setPhotoRoot(String root)
    {
        // files was non-empty, so root is set here; an unchanged root keeps the registries and
        // listeners as they are.
        if (root.equals(photoRoot)) return;
        photoRoot = root;
        // May load the configuration as well as resetting the registries, hence config is read
        // again next.
        CPhotoGlobal.setStartingDir(root);
        config = CPhotoGlobal.getDefault().getConfig();
        // The reset dropped the registries' listeners, so this view registers with them again.
        CPhotoGlobal.getDefault().getPhotoRegistry().addListener(this);
        CPhotoGlobal.getDefault().getAlbumRegistry().addListener(this);
    }

    /**
     * Shows the file whose fields were saved last.
     */
    public void metaChanged(String descLabel)
    {
        // Ignored once the view has been disposed.
        if (thumb != null) setContentDescription(descLabel);
    }

    protected void openEditor()
    {
        if (editor != null) return;
        try {
            // Passing false leaves focus on this view; the cast expects EDITOR_ID to open a
            // ThumbnailEditor.
            editor = (ThumbnailEditor) getSite().getPage().openEditor(input, EDITOR_ID, false);
            // Gives the editor this view, so it can report back.
            editor.parent = this;
        }
        catch (PartInitException e) {
            // Rethrown unchecked, so the click that caused it fails instead of going on with a
            // null editor.
            throw new IllegalStateException(e);
        }
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionChangedListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionChangedListeners.remove(listener);
    }

    /**
     * The normalized paths of the selected photos.
     */
    public ISelection getSelection()
    {
        // Empty after dispose, since thumb is null then.
        return thumb == null ? StructuredSelection.EMPTY : new StructuredSelection(thumb.getSelectedFiles());
    }

    /**
     * Selects the given photos (paths or files) among those shown.
     */
    public void setSelection(ISelection selection)
    {
        if (thumb == null || !(selection instanceof IStructuredSelection)) return;
        List files = new ArrayList();
        for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
            // String.valueOf turns either a File or a path string into the same path.
            files.add(new File(String.valueOf(iter.next())));
        }
        thumb.selectPhotos(files, true);
    }

    protected void fireSelectionChanged(ISelection selection)
    {
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        // A snapshot array, so a listener may remove itself while events are delivered.
        Object[] listeners = selectionChangedListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            ((ISelectionChangedListener) listeners[i]).selectionChanged(event);
        }
    }
    
    public void editorClosed()
    {
        editor = null;
    }

    public void dispose()
    {
        // Unregistered before thumb is cleared; the null thumb then makes late callbacks do
        // nothing.
        getViewSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);

        thumb = null;        
                
        super.dispose();
    }

    
    public void showAlbumDetails(String[] albums)
    {
        // editorClosed() sets editor to null, so the editor is opened again first.
        openEditor();
        // Reached only after openEditor, so editor is set here.
        editor.onAlbumSelection(albums);
    }
}
