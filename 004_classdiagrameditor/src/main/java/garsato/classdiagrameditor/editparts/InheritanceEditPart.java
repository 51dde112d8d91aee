/*
 * Draws an inheritance link as a two-pixel polyline with a polygon arrowhead at the target end.
 * The routing constraint is read from the model when visuals refresh and whenever the model
 * reports a constraint change. The part listens to its model only while active. Its policies let
 * the user move endpoints, edit bendpoints and delete the connection.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

import garsato.classdiagrameditor.editpolicies.BendpointEditPolicyImpl;
import garsato.classdiagrameditor.editpolicies.ConnectionEditPolicyImpl;
import garsato.classdiagrameditor.model.InheritanceModel;
import garsato.classdiagrameditor.model.ObjectModel;

public class InheritanceEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {
	
	private EditPart source;
	private EditPart target;
	
    @Override
	protected IFigure createFigure() {
    	PolylineConnection fig = new PolylineConnection();
    	fig.setLineWidth(2);
	    PolygonDecoration dec = new PolygonDecoration();
		// Scales the arrow's outline by 20 along the line and by 5 across it.
		dec.setScale(20, 5);
		fig.setTargetDecoration(dec);
		return fig;
	}
    
    @Override
	protected void refreshVisuals() {
    	Object constraint = ((InheritanceModel) getModel()).getConstraint();
    	Connection fig = (Connection) getFigure();
    	fig.setRoutingConstraint(constraint);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent ev) {
		// All other model events are ignored here.
		if (ev.getPropertyName().equals(InheritanceModel.PROPERTY_CONSTRAINT_CHANGED)) {
			refreshVisuals();
		}
	}
    
    @Override
    public void activate() {
    	// The guard stops a second activate call from registering this part as a listener twice.
    	if (!isActive()) {
    		super.activate();
    		((ObjectModel) getModel()).addPropertyChangeListener(this);
    	}
    }
    
    @Override
    public void deactivate() {
    	super.deactivate();
    	((ObjectModel) getModel()).removePropertyChangeListener(this);
    }
    
    @Override
	public void createEditPolicies() {
    	installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
				new ConnectionEndpointEditPolicy());
        installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE,
                new BendpointEditPolicyImpl());
        installEditPolicy(EditPolicy.CONNECTION_ROLE,
                                new ConnectionEditPolicyImpl());
    }
}
