/*
 * Base for the attribute and method lists inside a class. It stacks children with a toolbar layout
 * policy and rebuilds them when the model reports that the list was modified, then passes every
 * event on.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;

import org.eclipse.gef.EditPolicy;

import garsato.classdiagrameditor.editpolicies.ToolbarLayoutEditPolicyImpl;
import garsato.classdiagrameditor.model.ListModel;

public abstract class ListEditPart extends ObjectEditPart{
	
	@Override
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new ToolbarLayoutEditPolicyImpl());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals(ListModel.PROPERTY_LIST_MODIFIED)) {
			refreshChildren();
		}
		super.propertyChange(ev);
	}
}
