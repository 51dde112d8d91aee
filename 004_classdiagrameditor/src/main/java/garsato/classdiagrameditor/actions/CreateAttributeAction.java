/*
 * Action that, when exactly one class box is selected, asks that class's attribute-list edit part
 * for a creation command and runs it on the editor's command stack, so the new attribute can be
 * undone. SelectionAction calls calculateEnabled as the selection changes. The id and label are
 * set in init, not in the constructor, so init has to run before the action is registered or
 * shown.
 */
package garsato.classdiagrameditor.actions;

import java.util.List;

import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

import garsato.classdiagrameditor.editparts.AttributeListEditPart;
import garsato.classdiagrameditor.editparts.ClassEditPart;
import garsato.classdiagrameditor.model.AttributeModel;

public class CreateAttributeAction extends SelectionAction {

	public final static String ID = "create attribute action";
	
	public CreateAttributeAction(IWorkbenchPart part) {
		super(part);
	}
	
	public void init() {
		setId(ID);
		setText("create attribute");
	}

	/**
	 * Enabled only for a single selected ClassEditPart; an empty or multiple selection disables
	 * it.
	 */
	protected boolean calculateEnabled() {
		List list = getSelectedObjects();
		if (list.size() == 1) {
			Object obj = list.get(0);
			if (obj instanceof ClassEditPart)
				return true;
			
		}
		return false;
	}

	public void run() {
		//Issue a create request to the attribute list of the selected class
		//and execute the resulting command
		System.out.println("action CreateAttributeAction performed");
		List list = getSelectedObjects();
		if (list.size() == 1) {
			Object obj = list.get(0);
			if (obj instanceof ClassEditPart)
			{
				ClassEditPart part = (ClassEditPart) obj;
				AttributeListEditPart attribpart = 
					part.getAttributeListEditPart();
				// The factory makes a new AttributeModel instance, and the list edit part's
				// policies decide which command, if any, answers REQ_CREATE.
				CreateRequest req = new CreateRequest();
				req.setType(RequestConstants.REQ_CREATE);
				req.setFactory(new SimpleFactory(AttributeModel.class));
				Command command = attribpart.getCommand(req);
				// A null command means no policy accepted the request, and without a command stack
				// there is nowhere to run it; in either case nothing happens.
				if ((command != null) && getCommandStack() != null)
					getCommandStack().execute(command);
			}
		}
	}

}
