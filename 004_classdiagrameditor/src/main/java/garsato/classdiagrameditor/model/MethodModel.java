/*
 * Holds one method's visibility, return type, identifier and parameter types, and shows the first
 * three in a property sheet. Every setter fires PROPERTY_SIGNATURE_CHANGED with no values, so
 * listeners have to read the getters again. Parameter types are set only through the constructors
 * and setSignature, and toString joins them into a one-line signature.
 */
package garsato.classdiagrameditor.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class MethodModel extends ObjectModel {
	private String identifier,returnType;
	private int visibility;
	/**
	 * Stored as given, with no copy, and returned as is by getParametersTypes; toString calls
	 * toString on each element.
	 */
	private List parametersTypes;
	/**
	 * Built on the first call and cached per instance.
	 */
	private IPropertyDescriptor[] descriptors;
	
	public static final String PROPERTY_SIGNATURE_CHANGED = "signature";
	public static final int
	PUBLIC = 0,
	PRIVATE = 1,
	PROTECTED = 2; 
	
	public static final String
	ID_PROPERTY_IDENTIFIER = "identifier",
	ID_PROPERTY_RETURN_TYPE = "return type",
	ID_PROPERTY_VISIBILITY = "visibilité";
	
	public MethodModel() {
		// A fresh empty list gives a default signature that prints as "no_type no_identifier()".
		setSignature(PUBLIC, "no_type", "no_identifier", new ArrayList());
	}
	public MethodModel(int visibility, String returnType,String identifier,List parametersTypes) {
		setSignature(visibility, returnType, identifier, parametersTypes);
	}
	
	public void setSignature(int visibility, String returnType,String identifier,List parametersTypes) {
		this.visibility = visibility;
		this.returnType = returnType;
		this.identifier = identifier;
		this.parametersTypes = parametersTypes;
		firePropertyChange(PROPERTY_SIGNATURE_CHANGED, null, null);
	}
	public int getVisibility() {
		return visibility;
	}
	
	public String getReturnType() {
		return returnType;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	public List getParametersTypes() {
		return parametersTypes;
	}
	/**
	 * Example: return type int, identifier add and parameters int, int give "int add(int ,int)";
	 * the separator is a space followed by a comma.
	 */
	public String toString(){
		String txt = returnType+" "+identifier+"(";
		Iterator it = parametersTypes.iterator();
		// The first parameter is added without a separator, so none comes before it.
		if(it.hasNext())
			txt+=it.next().toString();
		while(it.hasNext())
			txt+=" ,"+it.next().toString();
		txt+=")";
		return txt;
	}
	
	public void setReturnType(String returnType){
		this.returnType = returnType;
		firePropertyChange(PROPERTY_SIGNATURE_CHANGED,null,null);
	}
	public void setIdentifier(String identifier){
		this.identifier = identifier;
		firePropertyChange(PROPERTY_SIGNATURE_CHANGED,null,null);
	}
	/**
	 * Values outside 0..2 are dropped without an event.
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
			descriptors[superDescriptors.length] = new TextPropertyDescriptor(ID_PROPERTY_RETURN_TYPE, "type du retour");
			descriptors[superDescriptors.length+1] = new TextPropertyDescriptor(ID_PROPERTY_IDENTIFIER, "identificateur");
			// Item order is public, protected, private, so index 1 is protected and index 2 is
			// private, unlike the constants.
			descriptors[superDescriptors.length+2] = new ComboBoxPropertyDescriptor(ID_PROPERTY_VISIBILITY, "visibilité", new String[]{"public","protected","private"});
		}
		return descriptors;
	}
	
	
	public void setPropertyValue(Object propName, Object val) {
		if (propName instanceof String) {
			if (((String)propName).equals(ID_PROPERTY_RETURN_TYPE))
				setReturnType(val.toString());
			else if (((String)propName).equals(ID_PROPERTY_IDENTIFIER))
				setIdentifier(val.toString());
			else if (((String)propName).equals(ID_PROPERTY_VISIBILITY)){
				// val is the combo index: 0 gives PUBLIC, 1 gives PROTECTED (2) and 2 gives
				// PRIVATE (1); any other index changes nothing.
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
			if (((String)propName).equals(ID_PROPERTY_RETURN_TYPE))
				return returnType;
			else if (((String)propName).equals(ID_PROPERTY_IDENTIFIER))
				return identifier;
			else if (((String)propName).equals(ID_PROPERTY_VISIBILITY)){
				// Maps the stored constant back to its combo index, e.g. PRIVATE (1) returns 2.
				if(visibility == PUBLIC)
					return new Integer(0);
				else if(visibility == PRIVATE)
					return new Integer(2);
				else if(visibility == PROTECTED)
					return new Integer(1);
				// Reached only when visibility holds a value other than the three constants, which
				// setSignature allows.
				return super.getPropertyValue(propName);
			}
			else
				return super.getPropertyValue(propName);
		}
		else return super.getPropertyValue(propName);
	}
}
