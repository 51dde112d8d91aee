package garsato.classdiagrameditor.figures;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * Figure d'une methode.
 */
public class MethodFigure extends Label
{
	//les images d'icone
	private static final Image IMAGE_PUBLIC = new Image(null, ClassFigureBorder.class.getResourceAsStream("methpub_obj.gif"));
	private static final Image IMAGE_PRIVATE = new Image(null, ClassFigureBorder.class.getResourceAsStream("methpri_obj.gif"));
	private static final Image IMAGE_PROTECTED = new Image(null, ClassFigureBorder.class.getResourceAsStream("methpro_obj.gif"));

	//visibiltee de la methode
	public static final int PUBLIC = 0;
	public static final int PRIVATE = 1;
	public static final int PROTECTED = 2;

	/**
	 * parametersTypes must not be null, and every element is rendered with toString.
	 */
	public void setSignature(int visibility, String returnType, String identifier, List parametersTypes)
	{
		//position du label relative a la figure
		setLabelAlignment(PositionConstants.LEFT);
		
		// For example, "int", "add" and ["int", "long"] give "int add(int ,long)". An empty list
		// gives "int add()".
		String txt = returnType + " " + identifier + "(";
		Iterator it = parametersTypes.iterator();
		if (it.hasNext())
		{
			txt += it.next().toString();
		}
		while (it.hasNext())
		{
			// The separator is " ," exactly as written, which puts the space before the comma.
			txt += " ," + it.next().toString();
		}
		txt += ")";

		//rempli le label de la figure avec le contenu du calcul ci-dessus
		setText(txt);
		
		//icone de la figure
		Image iconeVis = getVisibilityIcon(visibility);

		//affecte une image a la methode
		setIcon(iconeVis);
	}

	//taille minimale de la figure
	public Dimension getMinimumSize(int wHint, int hHint)
	{
		// A zero minimum lets layouts shrink the row below its text width.
		return new Dimension(0, 0);
	}

	//retourne l'image d'une methode en fonction de sa visibilte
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
