package cbg.photo.ui;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Provides the copy, cut, paste, revert and save actions of the
 * thumbnail editor, looked up by name.
 */
public class ThumbnailEditorContributor
    extends EditorActionBarContributor 
{
    /**
     * The actions call this editor when run, so it must be set before any of them fires.
     */
    protected ThumbnailEditor editor;

    
    /** Global mapping */
    private HashMap actions;
    
    /**
     * Returns null for any name other than "copy", "cut", "paste", "revert" or "save".
     */
    public IAction getAction(String actionName) {
        return (IAction) actions.get(actionName);
    }
    
    /**
     * Called by the workbench as the editor becomes active: the actions act on it, and the Edit
     * and File menus' Copy, Cut, Paste and Revert run them.
     */
    public void setActiveEditor(IEditorPart part) {
        super.setActiveEditor(part);
        editor = (ThumbnailEditor) part;
        IActionBars bars = getActionBars();
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), getAction("copy"));
        bars.setGlobalActionHandler(ActionFactory.CUT.getId(), getAction("cut"));
        bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), getAction("paste"));
        bars.setGlobalActionHandler(ActionFactory.REVERT.getId(), getAction("revert"));
        bars.updateActionBars();
    }

    /**
     * Create a new ThumbnailEditorContributor, creating its actions.
     */
    public ThumbnailEditorContributor() 
    {
        super();
        createActions();
    }

    /**
     * Creates the actions delegating to the editor.
     */
    private void createActions() 
    {
        actions = new HashMap();
        // copy, cut, paste and revert override runWithEvent, so a plain run() on them does
        // nothing; save overrides run() instead.
        actions.put("copy", new Action("copy") {
            public void runWithEvent(Event event) {
                editor.handleCopy();
            }});
        
        actions.put("cut", new Action("cut") {
            public void runWithEvent(Event event) {
                editor.handleCut();
            }});

        actions.put("paste", new Action("paste") {
            public void runWithEvent(Event event) {
                editor.handlePaste();
            }});
        
        Action action;
        // action keeps the reference after put() so the label can be set; '&' marks the mnemonic.
        actions.put("revert", action = new Action("revert") {
            public void runWithEvent(Event event) {
                editor.revert();
            }});
        action.setText("Re&vert");

        actions.put("save", action = new Action("save") {
            public void run() {
                // Saves with no progress monitor.
                editor.doSave(null);
            }});
        action.setText("&Save");
    }
 
}
