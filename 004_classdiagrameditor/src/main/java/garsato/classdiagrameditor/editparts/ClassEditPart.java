/*
 * Shows a class box on the diagram with its name label, an attribute list and a method list as
 * children, plus the class's outgoing and incoming connections. The children are always built in
 * the order attributes then methods, and the two list getters rely on that order by index. Every
 * connection end attaches to one chopbox anchor around the class figure, for existing connections
 * and for ones being created. Events for the name or either connection list trigger the matching
 * refresh, and every event then also goes to the element base class.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

import garsato.classdiagrameditor.editpolicies.ClassComponentEditPolicy;
import garsato.classdiagrameditor.editpolicies.GraphicalNodeEditPolicyImpl;
import garsato.classdiagrameditor.figures.ClassFigure;
import garsato.classdiagrameditor.model.ClassModel;

public class ClassEditPart extends DiagramElementEditPart implements NodeEditPart {
	/**
	 * Set in createFigure and returned by all four anchor getters, so it is null until the figure
	 * exists.
	 */
	private ChopboxAnchor anchor;
	
	@Override
	public IFigure createFigure() {
		IFigure fig = new ClassFigure();
		anchor = new ChopboxAnchor(fig);
		return fig;
	}
	
	@Override
	public void refreshVisuals() {
		super.refreshVisuals();
		ClassFigure figure = (ClassFigure) getFigure();
		ClassModel model = (ClassModel) getModel();
		figure.setLabel(model.getName());
	}

	@Override
	public List getModelChildren() {
		List children = new ArrayList();
		ClassModel model = (ClassModel) getModel();
		children.add(model.getAttributeList());
		children.add(model.getMethodList());
		return children;
	}
	
	@Override
	public List getModelSourceConnections() {
		return ((ClassModel) getModel()).getSourceConnections();
	}
	
	@Override
	public List getModelTargetConnections() {
		return ((ClassModel) getModel()).getTargetConnections();
	}
	
	@Override
	public IFigure getContentPane() {
		// Child figures go into the class figure's inner content pane, not straight into the outer
		// box.
		return ((ClassFigure) getFigure()).getContentPane();
	}
	
	public MethodListEditPart getMethodListEditPart() {
		// Index 1 matches the method list's place in getModelChildren; if that order changes, this
		// cast fails.
		return (MethodListEditPart) getChildren().get(1);
	}
	
	public AttributeListEditPart getAttributeListEditPart() {
		return (AttributeListEditPart) getChildren().get(0);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals(ClassModel.PROPERTY_NAME_CHANGED)) {
			refreshVisuals();
		} else if (ev.getPropertyName().equals(ClassModel.PROPERTY_SOURCE_CONNECTIONS_CHANGED)) {
			refreshSourceConnections();
		} else if (ev.getPropertyName().equals(ClassModel.PROPERTY_TARGET_CONNECTIONS_CHANGED)) {
			refreshTargetConnections();
		}
		// Runs for every event, including the three above, so the base class can still handle
		// constraint changes.
		super.propertyChange(ev);
	}
	
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return anchor;
	}
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return anchor;
	}
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return anchor;
	}
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return anchor;
	}
	
	@Override
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.NODE_ROLE, new GraphicalNodeEditPolicyImpl());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ClassComponentEditPolicy() {});
	}
}
