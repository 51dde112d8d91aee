package garsato.classdiagrameditor.figures;

import org.eclipse.draw2d.AbstractLabeledBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * La bordure qui se charge de dessiner la bordure principale de la classe.
 */

public class ClassFigureBorder extends AbstractLabeledBorder
{
	/**
	 * When null, the border keeps the current foreground colour of the graphics.
	 */
	private Color color;

	//image de la bordure
	public static final Image IMAGE = new Image(null, ClassFigureBorder.class.getResourceAsStream("class_obj.gif"));

	//epaisseur de la ligne en pixels
	private static final int LINE_WIDTH = 2;

	/**
	 * paint and calculateInsets both use this value. Changing it moves the separator line and the
	 * top inset together.
	 */
	private static final int TITLE_BORDER_SIZE = 2;

	//paint is responsible for painting the border.
	public void paint(IFigure figure, Graphics g, Insets insetsFigure)
	{
		if (color != null)
		{
			g.setForegroundColor(color);
		}
		//definit l'epaisseur de la ligne de la bordure
		g.setLineWidth(LINE_WIDTH);

		//dimension de la figure
		Rectangle area = figure.getBounds().getCropped(insetsFigure);

		//le dessin de la bordure est circonscrit par les dimensions de la figure aux collages des autres figures
		g.setClip(area);

		//return an extent (i.e. dimension) representing the size of the legend.
		Dimension legendExtent = FigureUtilities.getTextExtents(getLabel(), this.getFont(figure));

		//dessine une ligne a la limite du label (coordonees)
		Point topLeft = area.getLocation().translate(0, getInsets(figure).top - TITLE_BORDER_SIZE); // TITLE_BORDER_SIZE defined at 2
		// The separator spans the full width at the bottom of the title band, 2 pixels above the
		// content.
		Point topRight = topLeft.getCopy().translate(area.width, 0);
		g.drawLine(topLeft, topRight);

		//affecte un fond de couleur clair comme pour la plupart des onglets d'UML
		g.setBackgroundColor(ColorConstants.lightBlue);
		// With a text height of 15, the top inset is 15 + 2 + 4 = 21. The fill covers 18 rows, and
		// the line sits at row 19, leaving one unfilled row between them.
		g.fillRectangle(area.getLocation().x, area.getLocation().y, area.width, getInsets(figure).top - TITLE_BORDER_SIZE - 1);

		//ecris le label de l'onglet centre au milieu
		Point topLeftLabel = area.getLocation().translate((area.getSize().width - legendExtent.width) / 2, TITLE_BORDER_SIZE);
		// The label is centred: an area 120 wide and text 40 wide put it 40 pixels in, 2 pixels
		// below the top.
		g.drawText(getLabel(), topLeftLabel);

		//ajout d'une image a la gauche du label
		g.drawImage(IMAGE, topLeftLabel.translate(-IMAGE.getBounds().width - 2, (legendExtent.height - IMAGE.getBounds().height) / 2));
	}

	private static final int BORDER_SIZE = 2;

	//return the Insets needed by the border. The returned insets are used by the client to determine which rectangle is available for the client within the border. 
	public Insets calculateInsets(IFigure figure)
	{
		Dimension legendExtent = FigureUtilities.getTextExtents(getLabel(), this.getFont(figure));
		int gapSize = 4;
		// paint depends on this layout: text height, then TITLE_BORDER_SIZE, then a 4-pixel gap.
		int topSize = legendExtent.height + TITLE_BORDER_SIZE + gapSize;
		return new Insets(topSize, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE);
	}

	public void setColor(Color c)
	{
		color = c;
	}

}
