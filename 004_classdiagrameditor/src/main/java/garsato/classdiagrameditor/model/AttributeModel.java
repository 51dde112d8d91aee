/*
 * Holds one attribute's visibility, type and identifier, and shows them in a property sheet as two
 * text fields and a visibility combo box. Every setter fires PROPERTY_SIGNATURE_CHANGED with null
 * old and new values, so listeners have to read the getters again. The property methods translate
 * between the combo box's item index and the visibility constants, because the two put the values
 * in a different order.
 */
package garsato.classdiagrameditor.model;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class AttributeModel extends ObjectModel {
	private String identifier,type;
	/**
	 * One of PUBLIC, PRIVATE or PROTECTED; setVisibility keeps it in 0..2, but the constructors
	 * and setSignature store any int.
	 */
	private int visibility;
	
	/**
	 * Built on the first call of getPropertyDescriptors and kept per instance.
	 */
	private IPropertyDescriptor[] descriptors;
	
	public static final String PROPERTY_SIGNATURE_CHANGED = "signature";
	
	public static final int
	PUBLIC = 0,
	PRIVATE = 1,
	PROTECTED = 2; 
	
	public static final String
	ID_PROPERTY_IDENTIFIER = "identifier",
	ID_PROPERTY_TYPE = "return type",
	ID_PROPERTY_VISIBILITY = "visibilité";
	
	public AttributeModel() {
		setSignature(PUBLIC, "no_type", "no_identifier");
	}
	
	public AttributeModel(int visibility, String type,String identifier) {
		setSignature(visibility, type, identifier);
	}
	
	/**
	 * Sets all three parts before a single event, so listeners never see a half-changed signature.
	 */
	public void setSignature(int visibility, String type,String identifier) {
		this.visibility = visibility;
		this.type = type;
		this.identifier = identifier;
		firePropertyChange(PROPERTY_SIGNATURE_CHANGED, null, null);
	}
	public int getVisibility() {
		return visibility;
	}
	
	public String getType() {
		return type;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	public String toString(){
		return type+" "+identifier;
	}
	
	public void setType(String type){
		this.type = type;
		firePropertyChange(PROPERTY_SIGNATURE_CHANGED,null,null);
	}
	public void setIdentifier(String identifier){
		this.identifier = identifier;
		firePropertyChange(PROPERTY_SIGNATURE_CHANGED,null,null);
	}
	/**
	 * Values outside 0..2 are ignored and fire no event.
	 */
	public void setVisibility(int visibility){
		if((visibility >= 0)&&(visibility <3)){
			this.visibility = visibility;
			firePropertyChange(PROPERTY_SIGNATURE_CHANGED,null,null);
		}
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (descriptors == null) {
			IPropertyDescriptor[] superDescriptors = super.getPropertyDescriptors();
			descriptors = new IPropertyDescriptor[superDescriptors.length + 3];
			for (int i = 0; i < superDescriptors.length; i++)
				descriptors[i] = superDescriptors[i];
			descriptors[superDescriptors.length] = new TextPropertyDescriptor(ID_PROPERTY_TYPE, "type");
			descriptors[superDescriptors.length+1] = new TextPropertyDescriptor(ID_PROPERTY_IDENTIFIER, "identificateur");
			// Item order here is public, protected, private, so index 1 is protected and index 2
			// is private, unlike the constants.
			descriptors[superDescriptors.length+2] = new ComboBoxPropertyDescriptor(ID_PROPERTY_VISIBILITY, "visibilité", new String[]{"public","protected","private"});
		}
		return descriptors;
	}
	
	
	public void setPropertyValue(Object propName, Object val) {
		if (propName instanceof String) {
			if (((String)propName).equals(ID_PROPERTY_TYPE))
				setType(val.toString());
			else if (((String)propName).equals(ID_PROPERTY_IDENTIFIER))
				setIdentifier(val.toString());
			else if (((String)propName).equals(ID_PROPERTY_VISIBILITY)){
				// val is the combo index: 2 maps to PRIVATE (1) and 1 maps to PROTECTED (2), the
				// reverse of getPropertyValue below.
				if((Integer)val == 0)
					setVisibility(PUBLIC);
				else if((Integer)val == 2)
					setVisibility(PRIVATE);
				else if((Integer)val == 1)
					setVisibility(PROTECTED);
				
			}
		}
		else super.setPropertyValue(propName, val);
	}
	
	public Object getPropertyValue(Object propName) {
		if (propName instanceof String) {
			if (((String)propName).equals(ID_PROPERTY_TYPE))
				return type;
			else if (((String)propName).equals(ID_PROPERTY_IDENTIFIER))
				return identifier;
			else if (((String)propName).equals(ID_PROPERTY_VISIBILITY)){
				// Returns the combo index for the stored constant, e.g. PROTECTED (2) gives 1.
				if(visibility == PUBLIC)
					return new Integer(0);
				else if(visibility == PRIVATE)
					return new Integer(2);
				else if(visibility == PROTECTED)
					return new Integer(1);
				// Reached only when visibility holds a value other than the three constants.
				return super.getPropertyValue(propName);
			}
			else
				return super.getPropertyValue(propName);
		}
		else return super.getPropertyValue(propName);
	}
}
