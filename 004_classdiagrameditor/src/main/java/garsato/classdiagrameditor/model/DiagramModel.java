/*
 * Holds the diagram's top-level elements in the order they were added. Adding fires
 * PROPERTY_ELEMENT_ADDED with the element as the new value; removing fires
 * PROPERTY_ELEMENT_REMOVED with it as the old value.
 */
package garsato.classdiagrameditor.model;

import java.util.ArrayList;
import java.util.List;

public class DiagramModel extends ObjectModel {
	private List elements = new ArrayList();
	
	public static final String PROPERTY_ELEMENT_ADDED = "class added", 
	PROPERTY_ELEMENT_REMOVED = "class removed";
	
	public List getElements() {
		return elements;
	}
	
	public void addElement(DiagramElementModel element) {
		elements.add(element);
		firePropertyChange(PROPERTY_ELEMENT_ADDED, null, element);
	}
	
	public void removeElement(DiagramElementModel element) {
		elements.remove(element);
		firePropertyChange(PROPERTY_ELEMENT_REMOVED, element, null);
	}
	
}
