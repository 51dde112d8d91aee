package garsato.classdiagrameditor.misc;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class IntegerPropertyDescriptor extends PropertyDescriptor {
	private CellEditor editor;
	public IntegerPropertyDescriptor(Object id,String displayName){
		super(id, displayName);
		// Any text that Integer.parseInt rejects is refused. The message is a MessageFormat
		// pattern: the text cell editor puts the typed text in {0}.
		setValidator(new ICellEditorValidator(){
			public String isValid(Object value) {
				try{
					Integer.parseInt((String)value);
					return null;
				}
				catch(Exception ex){
					return "{0} n''est pas un entier.";
				}
			}
			
		});
	}
	public CellEditor createPropertyEditor(Composite parent) {
		editor = new TextCellEditor(parent);
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}
}
