/*
 * Base for elements placed directly on the diagram. It keeps each element's figure at the bounds
 * stored in the model by giving that rectangle to the parent's layout, both when visuals refresh
 * and when the model reports a constraint change. It also lets elements be dragged and installs
 * forward-delete handling.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.DragEditPartsTracker;

import garsato.classdiagrameditor.editpolicies.ComponentEditPolicyForwardDelete;
import garsato.classdiagrameditor.model.DiagramElementModel;

public abstract class DiagramElementEditPart extends ObjectEditPart {
	public void refreshVisuals() {
		super.refreshVisuals();
		refreshParentLayout();
	}
	
	@Override
	public DragTracker getDragTracker(Request request) {
		return new DragEditPartsTracker(this);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		super.propertyChange(ev);
		if (ev.getPropertyName().equals(DiagramElementModel.PROPERTY_CONSTRAINT_CHANGED)) {
			refreshParentLayout();
		}
	}
	
	private void refreshParentLayout() {
		DiagramElementModel model = (DiagramElementModel) getModel();
		// The layout gets a copy, so it never holds the model's own rectangle.
		Rectangle constraint = model.getConstraint().getCopy();
		// The cast assumes the parent is the diagram edit part; any other parent fails here.
		DiagramEditPart parent = (DiagramEditPart) getParent();
		IFigure parentContentPane = parent.getContentPane();
		LayoutManager parentLayoutManager = parentContentPane.getLayoutManager();
		parentLayoutManager.setConstraint(getFigure(), constraint);
		parentContentPane.revalidate();
	}
	
	@Override
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicyForwardDelete() {});
	}
}
