/*
 * Forms the root of the diagram: a freeform layer, laid out by explicit constraints, holds one
 * child per model element. Adding or removing an element rebuilds the children, and drags on empty
 * space start a marquee selection. Refreshing visuals installs one lazily built router on the
 * connection layer.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.AutomaticRouter;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.MarqueeDragTracker;

import garsato.classdiagrameditor.editpolicies.XYLayoutEditPolicyImpl;
import garsato.classdiagrameditor.model.DiagramModel;

public class DiagramEditPart extends ObjectEditPart {
	@Override
	public IFigure createFigure() {
		FreeformLayer f = new FreeformLayer();
		f.setLayoutManager(new FreeformLayout());
		return f;
	}
	
	@Override
	public List getModelChildren() {
		DiagramModel model = (DiagramModel) getModel();
		// The model's own list is returned, so its order sets the order of the child edit parts.
		return model.getElements();
	}
	
	@Override
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYLayoutEditPolicyImpl());
	}
	
	@Override
	public DragTracker getDragTracker(Request request) {
		return new MarqueeDragTracker();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		// The base handler is empty, so element events are acted on only by the checks below.
		super.propertyChange(ev);
		if (ev.getPropertyName().equals(DiagramModel.PROPERTY_ELEMENT_ADDED)) {
			refreshChildren();
		} else if (ev.getPropertyName().equals(DiagramModel.PROPERTY_ELEMENT_REMOVED)) {
			refreshChildren();
		}
	}
	
	@Override
	public void refreshVisuals() {
		ConnectionLayer cLayer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
		cLayer.setConnectionRouter(getConnectionRouter());
	}
	
	private AutomaticRouter router;
	
	// Fan router spreading overlapping connections, delegating to a bendpoint router
	public AutomaticRouter getConnectionRouter() {
		// Built once and kept, so each refresh installs the same fan router, which passes
		// bendpoint routing on to its next router.
		if (router == null) {
			router = new FanRouter();
			router.setNextRouter(new BendpointConnectionRouter());
		}
		return router;
	}
}
