/*
 * Shows the diagram's edit part tree in the Outline view, with labels and icons from
 * MyLabelProvider2 and the editor's context menu. The page listens to the editor's command stack
 * from construction until dispose. It rebuilds the tree after every command, so the outline
 * follows edits, undo and redo.
 */
package garsato.classdiagrameditor;

import java.util.EventObject;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class DiagramOutlinePage extends ContentOutlinePage implements CommandStackListener {

    /**
     * Root of the tree: the contents edit part of the editor's graphical viewer.
     */
    private EditPart input;
    private ActionRegistry ar;
    private CommandStack commandStack;

    public DiagramOutlinePage(CommandStack commandStack, EditPart input, ActionRegistry ar) {
        this.commandStack = commandStack;
        commandStack.addCommandStackListener(this);
        this.input = input;
        this.ar = ar;
    }

    public void createControl(Composite parent) {
        super.createControl(parent);
        TreeViewer treeViewer = getTreeViewer();
        treeViewer.setContentProvider(new MyTreeContentProvider2());
        treeViewer.setLabelProvider(new MyLabelProvider2());
        treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        treeViewer.setInput(input);
        // No GEF viewer is given because the menu is attached directly to the tree control, using
        // the editor's registered actions.
        ContextMenuProviderImpl cmpi = new ContextMenuProviderImpl(ar, null);
        getControl().setMenu(cmpi.createContextMenu(getControl()));


    }

    public void commandStackChanged(EventObject event) {
        getTreeViewer().refresh();
    }

    public void dispose() {
        super.dispose();
        // Without this removal the stack would keep calling refresh on a tree that has been
        // disposed.
        commandStack.removeCommandStackListener(this);
    }
}
