/*
 * Shows one method of a class as a leaf figure, rebuilt from the model's visibility, return type,
 * identifier and parameter types when the model reports a signature change. Other events go to the
 * base class, which ignores them. Delete requests go to a forward-delete component policy.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

import garsato.classdiagrameditor.editpolicies.ComponentEditPolicyForwardDelete;
import garsato.classdiagrameditor.figures.MethodFigure;
import garsato.classdiagrameditor.model.MethodModel;

public class MethodEditPart extends ObjectEditPart {
	@Override
	public IFigure createFigure() {
		return new MethodFigure();
	}
	
	@Override
	public void refreshVisuals() {
		MethodFigure figure = (MethodFigure) getFigure();
		MethodModel model = (MethodModel) getModel();
		figure.setSignature(model.getVisibility(), model.getReturnType(),
				model.getIdentifier(), model.getParametersTypes());
	}

	@Override
	public List getModelChildren() {
		// Always empty, so a method has no child edit parts.
		return new ArrayList();
	}
	
	@Override
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicyForwardDelete() {});
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals(MethodModel.PROPERTY_SIGNATURE_CHANGED)) {
			refreshVisuals();
		} else {
			super.propertyChange(ev);
		}
	}
}
