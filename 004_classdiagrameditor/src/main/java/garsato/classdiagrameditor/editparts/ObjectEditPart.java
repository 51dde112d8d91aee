/*
 * Base for the edit parts that draw figures. While active, it listens to its model's property
 * changes, and it hands the model itself to the Properties view.
 */
package garsato.classdiagrameditor.editparts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

import garsato.classdiagrameditor.model.ObjectModel;

public abstract class ObjectEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {
	public void activate() {
		// Guarded so a second activate call does not add the listener twice.
		if (!isActive()) {
			super.activate();
			((ObjectModel) getModel()).addPropertyChangeListener(this);
		}
	}
	
	public void deactivate() {
		super.deactivate();
		((ObjectModel) getModel()).removePropertyChangeListener(this);
	}
	
	/**
	 * Empty defaults, so subclasses that call super get no extra behavior.
	 */
	public void propertyChange(PropertyChangeEvent ev) {}
	public void createEditPolicies() {}

	/**
	 * The Properties view edits the model itself.
	 */
	public Object getAdapter(Class key) {
		if (key == IPropertySource.class)
			return getModel();
		return super.getAdapter(key);
	}
}
