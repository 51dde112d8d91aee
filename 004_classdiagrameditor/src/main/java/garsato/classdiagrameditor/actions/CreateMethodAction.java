/*
 * Action that, when exactly one class box is selected, asks that class's method-list edit part for
 * a creation command and runs it on the editor's command stack, so the new method can be undone.
 * SelectionAction calls calculateEnabled as the selection changes. The id and label are set in
 * init rather than in the constructor, so init must run before use.
 */
package garsato.classdiagrameditor.actions;

import java.util.List;

import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

import garsato.classdiagrameditor.editparts.ClassEditPart;
import garsato.classdiagrameditor.editparts.MethodListEditPart;
import garsato.classdiagrameditor.model.MethodModel;

public class CreateMethodAction extends SelectionAction {

	public final static String ID = "create method action";
	
	public CreateMethodAction(IWorkbenchPart part) {
		super(part);
	}
	
	public void init() {
		setId(ID);
		setText("create method");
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
		//Issue a create request to the method list of the selected class
		//and execute the resulting command
		System.out.println("action CreateMethodAction performed");
		List list = getSelectedObjects();
		if (list.size() == 1) {
			Object obj = list.get(0);
			if (obj instanceof ClassEditPart)
			{
				ClassEditPart part = (ClassEditPart) obj;
				MethodListEditPart methpart = 
					part.getMethodListEditPart();
				// The factory makes a new MethodModel instance, and the list edit part's policies
				// choose the command that answers REQ_CREATE.
				CreateRequest req = new CreateRequest();
				req.setType(RequestConstants.REQ_CREATE);
				req.setFactory(new SimpleFactory(MethodModel.class));
				Command command = methpart.getCommand(req);
				// A null command or a missing command stack leaves the model unchanged.
				if ((command != null) && getCommandStack() != null)
					getCommandStack().execute(command);
			}
		}
	}

}
