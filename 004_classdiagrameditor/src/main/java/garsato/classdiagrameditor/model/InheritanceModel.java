/*
 * Links a source ClassModel to a target ClassModel and holds the ordered bendpoints of the drawn
 * line. Setting an end also updates the connection lists of the old and new class. Every bendpoint
 * change fires PROPERTY_CONSTRAINT_CHANGED with no values.
 */
package garsato.classdiagrameditor.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;

public class InheritanceModel extends ObjectModel{
	private ClassModel source, target;
	private List bendpoints = new ArrayList();
	public static final String PROPERTY_CONSTRAINT_CHANGED = "constraint changed";
	
	public InheritanceModel() {}
	public void setSource(ClassModel newSource) {
		// Skipping an unchanged source keeps this link from being added twice to the same class's
		// list.
		if (source == newSource)
			return;
		ClassModel oldSource = source;
		// The field is set before the classes are told, so their listeners already see the new
		// end.
		source = newSource;
		if (oldSource != null)
			oldSource.removeSourceConnection(this);
		if (newSource != null)
			source.addSourceConnection(this);
	}
	public void setTarget(ClassModel newTarget) {
		if (target == newTarget)
			return;
		ClassModel oldTarget = target;
		target = newTarget;
		if (oldTarget != null)
			oldTarget.removeTargetConnection(this);
		if (newTarget != null)
			target.addTargetConnection(this);
	}
	public ClassModel getSource() {
		return source;
	}
	public ClassModel getTarget() {
		return target;
	}
	public List getConstraint() {
		return bendpoints;
	}
	/**
	 * Stores the caller's list itself, so later edits to that list bypass the events.
	 */
	public void setConstraint(List bendpoints) {
		this.bendpoints = bendpoints;
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, null, null);
	}
	public void addBendpoint(Bendpoint bendpoint, int index) {
		bendpoints.add(index, bendpoint);
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, null, null);
	}
	public void removeBendpoint(Bendpoint bendpoint) {
		bendpoints.remove(bendpoint);
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, null, null);
	}
	public Bendpoint removeBendpoint(int index) {
		Bendpoint save = (Bendpoint)bendpoints.get(index);
		bendpoints.remove(index);
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, null, null);
		return save;
	}
	public Bendpoint getBendpoint(int index) {
		return (Bendpoint)bendpoints.get(index);
	}
	public void replaceBendpoint(int index, Bendpoint newBendpoint) {
		// Removing and then adding at the same index keeps the order and fires only one event.
		bendpoints.remove(index);
		bendpoints.add(index, newBendpoint);
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, null, null);
	}
	
}
