package garsato.classdiagrameditor.editpolicies;

import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Component policy that answers a delete by asking the host's parent for REQ_DELETE_DEPENDANT;
 * the parent's layout policy builds the removal. What createDeleteCommand returns runs first.
 */
public abstract class ComponentEditPolicyForwardDelete extends ComponentEditPolicy {

	protected Command getDeleteCommand(GroupRequest request) {
		GroupRequest deleteDependant = new GroupRequest(RequestConstants.REQ_DELETE_DEPENDANT);
		deleteDependant.setEditParts(getHost());
		Command removal = getHost().getParent().getCommand(deleteDependant);
		Command own = createDeleteCommand(request);
		if (own == null)
			return removal;
		return own.chain(removal);
	}
}
