/*
 * Keeps the location and size of a diagram element and shows x, y, width and height in the
 * property sheet as integer text fields. Each setter fires PROPERTY_CONSTRAINT_CHANGED with the
 * old and new values, and setConstraint sets both under a single event. Values go to the sheet as
 * strings and come back as text that the IntegerPropertyDescriptor validator has already checked
 * parses as an int.
 */
package garsato.classdiagrameditor.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

import garsato.classdiagrameditor.misc.IntegerPropertyDescriptor;

public class DiagramElementModel extends ObjectModel {
	private Point location;
	private Dimension size;
	/**
	 * Static and shared by every DiagramElementModel; ClassModel keeps its own array, built on top
	 * of this one.
	 */
	private static IPropertyDescriptor[] descriptors;
	
	public static final String PROPERTY_CONSTRAINT_CHANGED = "constraint";
	
	public static final String
	ID_PROPERTY_LOCATION_X = "location x",
	ID_PROPERTY_LOCATION_Y = "location y",
	ID_PROPERTY_HEIGHT = "height",
	ID_PROPERTY_WIDTH = "width";
	
	public void setLocation(Point location) {
		Point save = getLocation();
		this.location = location;
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, save, location);
	}
	
	public Point getLocation() {
		return location;
	}
	
	public void setSize(Dimension size) {
		Dimension save = getSize();
		this.size = size;
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, save, size);
	}
	
	public Dimension getSize() {
		return size;
	}
	
	/**
	 * The fields are set directly so that one event covers both size and location. save is taken
	 * before they change so listeners get the old bounds, or null while there are none yet.
	 */
	public void setConstraint(Rectangle rect) {
		Rectangle save = getLocation() == null || getSize() == null ? null : new Rectangle(getLocation(), getSize());
		size = rect.getSize();
		location = rect.getLocation();
		firePropertyChange(PROPERTY_CONSTRAINT_CHANGED, save, rect);
	}
	
	/**
	 * Builds a new Rectangle on each call, so changing the result does not move the element; both
	 * location and size must already be set.
	 */
	public Rectangle getConstraint() {
		return new Rectangle(getLocation(), getSize());
	}
	
	
	

	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (descriptors == null) {
			IPropertyDescriptor[] superDescriptors = super.getPropertyDescriptors();
			// Four slots for x, y, height and width, placed after whatever ObjectModel supplies.
			descriptors = new IPropertyDescriptor[superDescriptors.length + 4];
			for (int i = 0; i < superDescriptors.length; i++)
				descriptors[i] = superDescriptors[i];
			descriptors[superDescriptors.length] = new IntegerPropertyDescriptor(ID_PROPERTY_LOCATION_X, "x");
			descriptors[superDescriptors.length+1] = new IntegerPropertyDescriptor(ID_PROPERTY_LOCATION_Y, "y");
			descriptors[superDescriptors.length+2] = new IntegerPropertyDescriptor(ID_PROPERTY_HEIGHT, "height");
			descriptors[superDescriptors.length+3] = new IntegerPropertyDescriptor(ID_PROPERTY_WIDTH, "width");
		}
		return descriptors;
	}
	
	
	/**
	 * Each field is changed by building a new Point or Dimension that keeps the other coordinate,
	 * e.g. location (10, 20) with x set to "35" gives Point(35, 20), and this fires one constraint
	 * event.
	 */
	public void setPropertyValue(Object propName, Object val) {
		if (propName instanceof String) {
			if (((String)propName).equals(ID_PROPERTY_LOCATION_X))
				setLocation(new Point(Integer.parseInt(val.toString()) , getLocation().y));
			else if (((String)propName).equals(ID_PROPERTY_LOCATION_Y))
				setLocation(new Point(getLocation().x , Integer.parseInt(val.toString())));
			else if (((String)propName).equals(ID_PROPERTY_WIDTH))
				setSize(new Dimension(Integer.parseInt(val.toString()) , getSize().height));
			else if (((String)propName).equals(ID_PROPERTY_HEIGHT))
				setSize(new Dimension(getSize().width , Integer.parseInt(val.toString())));
		}
		else super.setPropertyValue(propName, val);
	}
	
	/**
	 * Returns strings rather than Integers because the cell editor made by
	 * IntegerPropertyDescriptor is a TextCellEditor, which edits text.
	 */
	public Object getPropertyValue(Object propName) {
		if (propName instanceof String) {
			if (((String)propName).equals(ID_PROPERTY_LOCATION_X))
				return new Integer(getLocation().x).toString();
			else if (((String)propName).equals(ID_PROPERTY_LOCATION_Y))
				return new Integer(getLocation().y).toString();
			else if (((String)propName).equals(ID_PROPERTY_WIDTH))
				return new Integer(getSize().width).toString();
			else if (((String)propName).equals(ID_PROPERTY_HEIGHT))
				return new Integer(getSize().height).toString();
		}
		// String ids that match none of the four, and all other ids, go to ObjectModel.
		return super.getPropertyValue(propName);
	}
}
