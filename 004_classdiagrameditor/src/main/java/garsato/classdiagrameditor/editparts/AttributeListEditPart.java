/*
 * Shows a class's attributes: the children come from the model's element list, and the list base
 * class supplies the refresh on list changes and the layout policy.
 */
package garsato.classdiagrameditor.editparts;

import java.util.List;

import org.eclipse.draw2d.IFigure;

import garsato.classdiagrameditor.figures.AttributeListFigure;
import garsato.classdiagrameditor.model.AttributeListModel;

public class AttributeListEditPart extends ListEditPart {

	@Override
	public IFigure createFigure() {
		return new AttributeListFigure();
	}

	@Override
	public List getModelChildren() {
		return ((AttributeListModel) getModel()).getElementList();
	}
}
