/*
 * Builds the right-click menu for a GEF viewer or tree from actions in an ActionRegistry shared
 * with the editor. The attribute and method creation actions, delete, undo and redo go into GEF's
 * standard groups. GEF's ContextMenuProvider empties the menu and calls buildContextMenu each time
 * it is about to open, so the enabled checks follow the current selection.
 */
package garsato.classdiagrameditor;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

import garsato.classdiagrameditor.actions.CreateAttributeAction;
import garsato.classdiagrameditor.actions.CreateMethodAction;

public class ContextMenuProviderImpl extends ContextMenuProvider  {

    /**
     * Actions are looked up by ID, so every ID read here must already be registered by the editor
     * or its base class.
     */
    private ActionRegistry actionRegistry;

   public ContextMenuProviderImpl(ActionRegistry ar, GraphicalViewer gv) {
       super(gv);
       actionRegistry = ar;
   }

   public void buildContextMenu(IMenuManager manager) {
       IAction action;
       // The standard groups must exist before appendToGroup can place anything in them by name.
       GEFActionConstants.addStandardActionGroups(manager);

       action = actionRegistry.getAction(CreateAttributeAction.ID);
       // Creation and delete actions are added only when enabled, so they are left out rather than
       // shown greyed.
       if (action.isEnabled())
          manager.appendToGroup(GEFActionConstants.GROUP_REST, action);
       
       action = actionRegistry.getAction(CreateMethodAction.ID);
       if (action.isEnabled())
          manager.appendToGroup(GEFActionConstants.GROUP_REST, action);
       
       action = actionRegistry.getAction(ActionFactory.DELETE.getId());
       if (action.isEnabled())
          manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

       // Undo and redo are always added, whatever their state.
       action = actionRegistry.getAction(ActionFactory.UNDO.getId());
       manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
       
       action = actionRegistry.getAction(ActionFactory.REDO.getId());
       manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
   }
}
