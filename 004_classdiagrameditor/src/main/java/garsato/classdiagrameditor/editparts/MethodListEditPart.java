/*
 * Shows a class's methods, taking its children from the model's element list and all other
 * behavior from the list base class.
 */
package garsato.classdiagrameditor.editparts;

import java.util.List;

import org.eclipse.draw2d.IFigure;

import garsato.classdiagrameditor.figures.MethodListFigure;
import garsato.classdiagrameditor.model.MethodListModel;

public class MethodListEditPart extends ListEditPart {

	@Override
	public IFigure createFigure() {
		return new MethodListFigure();
	}

	@Override
	public List getModelChildren() {
		return ((MethodListModel) getModel()).getElementList();
	}
}
