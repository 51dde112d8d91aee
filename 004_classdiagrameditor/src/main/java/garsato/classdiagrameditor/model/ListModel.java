/*
 * Ordered list of elements in which each add or remove fires PROPERTY_LIST_MODIFIED with no
 * values, so listeners re-read getElementList.
 */
package garsato.classdiagrameditor.model;

import java.util.ArrayList;
import java.util.List;

public class ListModel extends ObjectModel {
	
	private List elementList = new ArrayList();
	
	public static final String PROPERTY_LIST_MODIFIED = "list modified";
	
	public void addElement(Object element,int index){
		elementList.add(index, element);
		firePropertyChange(PROPERTY_LIST_MODIFIED, null,null);
	}
	
	/**
	 * Appends through the indexed version, so an override of that method also covers appends.
	 */
	public final void addElement(Object element){
		addElement(element, elementList.size());
	}
	public void removeElement(Object element){
		elementList.remove(element);
		firePropertyChange(PROPERTY_LIST_MODIFIED, null,null);
	}
	public int getIndexOf(Object element){
		return elementList.indexOf(element);
	}
	public int getSize(){
		return elementList.size();
	}
	public List getElementList(){
		return elementList;
	}
}
