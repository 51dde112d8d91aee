package garsato.classdiagrameditor.figures;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * Attribute row label showing an optional visibility icon followed by "type name".
 */
public class AttributeFigure extends Label
{
	//images des icones
	private static final Image IMAGE_PUBLIC = new Image(null, ClassFigureBorder.class.getResourceAsStream("field_public_obj.gif"));
	/**
	 * Icons are loaded once when the class initializes, from resources found next to
	 * ClassFigureBorder, and every attribute row shares them.
	 */
	private static final Image IMAGE_PRIVATE = new Image(null, ClassFigureBorder.class.getResourceAsStream("field_private_obj.gif"));
	private static final Image IMAGE_PROTECTED = new Image(null, ClassFigureBorder.class.getResourceAsStream("field_protected_obj.gif"));

	//visibilitee de l'attribut
	public static final int PUBLIC = 0;
	public static final int PRIVATE = 1;
	public static final int PROTECTED = 2;

	public void setSignature(int visibility, String type, String identifier)
	{
		//le label est aligne a gauche au sein de la figure
		setLabelAlignment(PositionConstants.LEFT);
		
		// For example, type "int" and identifier "count" give "int count".
		String txt = type + " " + identifier;

		//rempli le label de la figure avec le contenu du calcul ci-dessus
		setText(txt);

		Image iconeVis = getVisibilityIcon(visibility);
		setIcon(iconeVis);
	}

	public Dimension getMinimumSize(int wHint, int hHint)
	{
		// A zero minimum lets layouts shrink the row below its text width instead of widening the
		// class figure.
		return new Dimension(0, 0);
	}

	//retourne l'icone d'un attribut en fonction de sa visibilite
	public static Image getVisibilityIcon(int visibility)
	{
		switch (visibility)
		{
		case PUBLIC:
			return IMAGE_PUBLIC;
		case PRIVATE:
			return IMAGE_PRIVATE;
		case PROTECTED:
			return IMAGE_PROTECTED;
		}
		// Any value other than 0, 1 or 2 falls back to the public icon.
		return IMAGE_PUBLIC; //par defaut
	}
}
