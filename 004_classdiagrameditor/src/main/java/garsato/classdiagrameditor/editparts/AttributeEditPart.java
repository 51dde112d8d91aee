/*
 * Shows one attribute of a class as a leaf figure. The figure is redrawn from the model's
 * visibility, type and identifier when the model reports a signature change, and any other event
 * goes to the base class. Delete requests go to a forward-delete component policy, installed after
 * the base policies.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

import garsato.classdiagrameditor.editpolicies.ComponentEditPolicyForwardDelete;
import garsato.classdiagrameditor.figures.AttributeFigure;
import garsato.classdiagrameditor.model.AttributeModel;

public class AttributeEditPart extends ObjectEditPart {
	@Override
	public IFigure createFigure() {
		return new AttributeFigure();
	}
	
	@Override
	public void refreshVisuals() {
		AttributeFigure figure = (AttributeFigure) getFigure();
		AttributeModel model = (AttributeModel) getModel();
		figure.setSignature(model.getVisibility(), model.getType(), model.getIdentifier());
	}

	@Override
	public List getModelChildren() {
		// A fresh empty list each time, so an attribute never gets child edit parts.
		return new ArrayList();
	}
	
	@Override
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicyForwardDelete() {});
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals(AttributeModel.PROPERTY_SIGNATURE_CHANGED)) {
			refreshVisuals();
		} else {
			super.propertyChange(ev);
		}
	}
}
