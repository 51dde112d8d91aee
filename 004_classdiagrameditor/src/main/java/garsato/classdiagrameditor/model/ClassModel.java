/*
 * Models one class box in the diagram: its name, its method and attribute lists, and the
 * inheritance links that start or end at it. InheritanceModel.setSource and setTarget call the add
 * and remove connection methods, so both sides of each link stay in step. Name and connection
 * changes fire events. The property sheet shows the bounds from DiagramElementModel plus the name.
 */
package garsato.classdiagrameditor.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ClassModel extends DiagramElementModel{
	
	
	private MethodListModel methods = new MethodListModel();
	private AttributeListModel attributes = new AttributeListModel();
	private String name;
	
	/**
	 * Live lists returned by the getters; source holds links whose source is this class, target
	 * holds links whose target is this class.
	 */
	private List/* inheritance models */ sourceConnections = new ArrayList(), targetConnections = new ArrayList();
	
	/**
	 * Static, so the one array built on the first call serves every ClassModel.
	 */
	private static IPropertyDescriptor[] descriptors;
	
	public static final String PROPERTY_NAME_CHANGED = "name"; 
	
	public static final String PROPERTY_SOURCE_CONNECTIONS_CHANGED = "source connections changed", 
	PROPERTY_TARGET_CONNECTIONS_CHANGED = "target connections changed";
	
	private static final String ID_PROPERTY_NAME = "name";
	
	/**
	 * Starts at 50 by 50; no location is set here, so it stays unset until DiagramElementModel's
	 * setters are called.
	 */
	public ClassModel(){
		name = "pas de nom";
		setSize(new Dimension(50, 50));
	}
	
	public MethodListModel getMethodList(){
		return methods;
	}
	public AttributeListModel getAttributeList(){
		return attributes;
	}
	/**
	 * Replacing either list fires no event.
	 */
	public void setMethodList(MethodListModel ml){
		methods = ml;
	}
	public void setAttributeList(AttributeListModel al){
		attributes = al;
	}
	
	public void setName(String name) {
		String save = getName();
		this.name = name;
		firePropertyChange(PROPERTY_NAME_CHANGED, save, name);
	}
	
	public String getName() {
		return name;
	}
	
	public void addSourceConnection(InheritanceModel connection) {
		sourceConnections.add(connection);
		// Remove events below also carry the connection as the new value, so the value does not
		// tell an add from a remove; listeners should re-read the lists.
		firePropertyChange(PROPERTY_SOURCE_CONNECTIONS_CHANGED, null, connection);
	}
	
	public void addTargetConnection(InheritanceModel connection) {
		targetConnections.add(connection);
		firePropertyChange(PROPERTY_TARGET_CONNECTIONS_CHANGED, null, connection);
	}
	
	public void removeSourceConnection(InheritanceModel connection) {
		sourceConnections.remove(connection);
		firePropertyChange(PROPERTY_SOURCE_CONNECTIONS_CHANGED, null, connection);
	}
	
	public void removeTargetConnection(InheritanceModel connection) {
		targetConnections.remove(connection);
		firePropertyChange(PROPERTY_TARGET_CONNECTIONS_CHANGED, null, connection);
	}
	
	public List getSourceConnections() {
		return sourceConnections;
	}
	
	public List getTargetConnections() {
		return targetConnections;
	}
	
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (descriptors == null) {
			IPropertyDescriptor[] superDescriptors = super.getPropertyDescriptors();
			descriptors = new IPropertyDescriptor[superDescriptors.length + 1];
			for (int i = 0; i < superDescriptors.length; i++)
				descriptors[i] = superDescriptors[i];
			descriptors[superDescriptors.length] = new TextPropertyDescriptor(ID_PROPERTY_NAME, "name");
		}
		return descriptors;
	}
	
	
	public void setPropertyValue(Object propName, Object val) {
		// Only the name is handled here; every other id goes to DiagramElementModel.
		if (propName instanceof String && ((String)propName).equals(ID_PROPERTY_NAME))
			setName((String)val);
		else super.setPropertyValue(propName, val);
	}
	
	public Object getPropertyValue(Object propName) {
		if (propName instanceof String && ((String)propName).equals(ID_PROPERTY_NAME))
			return getName();
		else return super.getPropertyValue(propName);
	}
}
