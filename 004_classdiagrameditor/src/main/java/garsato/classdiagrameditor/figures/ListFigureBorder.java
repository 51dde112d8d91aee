package garsato.classdiagrameditor.figures;

import org.eclipse.draw2d.AbstractLabeledBorder;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * La bordure qui se charge de dessiner la bordure pour le compartiment attributs ou methodes d'une classe. Cette bordure contient un label mais n'a pas d'image.
 */
public class ListFigureBorder extends AbstractLabeledBorder
{
	private org.eclipse.swt.graphics.Color color;
	private static final int BORDER_SIZE = 2;
	private static final int DECALAGE_LABEL = 5;
	private static final int MARGIN_SIZE = 5;

	public void paint(IFigure figure, Graphics g, Insets insetsFigure)
	{
		//circonscrire la bordure de la cellule d'une figure dans ces dimensions
		Rectangle area = figure.getBounds().getCropped(insetsFigure);

		// clipRect narrows the current clip, unlike setClip, which replaces it.
		g.clipRect(area);

		if (color != null)
		{
			g.setForegroundColor(color);
		}

		//defini la position
		Point topLeft = area.getLocation().translate(0, (getInsets(figure).top - BORDER_SIZE) / 2);
		Point topRight = topLeft.getCopy().translate(area.width, 0);

		//defli une ligne au sommet de la figure label des attributs ou methodes
		g.drawLine(topLeft, topRight);

		//coloration de la bordure sous la forme d'une barre a gauche des attributs et des methodes
		Color oldBg = g.getBackgroundColor();
		if (color != null)
		{
			g.setBackgroundColor(color);
		}
		// The bar runs from the line to the bottom, MARGIN_SIZE wide. The left inset of
		// MARGIN_SIZE + BORDER_SIZE keeps rows 2 pixels clear of it.
		g.fillRectangle(area.x, topRight.y, MARGIN_SIZE, area.height - (topRight.y - area.y));
		// The old background is restored so the label is not drawn on the bar colour.
		g.setBackgroundColor(oldBg);

		//place le position du label decale spatialement de la ligne
		Point topLeftLabel = area.getLocation().translate(DECALAGE_LABEL * 2, 0);

		//ecris le label
		g.fillString(getLabel(), topLeftLabel);
	}

	public void setColor(org.eclipse.swt.graphics.Color c)
	{
		color = c;
	}

	public Insets calculateInsets(IFigure f)
	{
		Dimension legendExtent = FigureUtilities.getTextExtents(getLabel(), this.getFont(f));
		int topSize = legendExtent.height + BORDER_SIZE;
		// paint takes the line position from this top inset, so the two must stay in step.
		return new Insets(topSize, MARGIN_SIZE + BORDER_SIZE, BORDER_SIZE, BORDER_SIZE);
	}
}
