package garsato.classdiagrameditor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.LabeledBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Une figure utilise pour lister les attributs et les methodes a l'interieur d'une ClassFigure.
 */
public class ListFigure extends Figure
{
	//borderChild de la figure label
	private LabeledBorder border;
	private ToolbarLayout layout;
	/**
	 * Kept alongside the layout's own spacing. Only setSpacing writes it.
	 */
	private int spacing;

	/**
	 * createBorder is public and is called from this constructor, so an override runs before any
	 * subclass fields are initialised.
	 */
	public ListFigure()
	{
		//creation de la bordure
		border = createBorder();

		//definit la bordure de la figure avec celle prealablement cree
		this.setBorder(border);

		//cree un gestionnaire de calque vertical et applique aux FigurePrimitive une direction verticale avec une position en haut
		layout = new ToolbarLayout(false);

		//identifie le coter minor (non common direction) de la figure a la dimension minor OK
		layout.setStretchMinorAxis(true);

		//alignement en haut a gauche du calque
		layout.setMinorAlignment(ToolbarLayout.ALIGN_TOPLEFT);

		//un pixel par defaut
		spacing = 1;

		//definie l'espacement entre les differents objets cad entre les attributs ou entre les methodes dans leurs conteneurs respectifs. les objets dans
		//les deux objets ListFigure d'une classe seront tres proches.
		layout.setSpacing(spacing);

		//identifie le layout de la figure
		this.setLayoutManager(layout);
	}

	//change le librelle de la figure
	public void setLabel(String labelName)
	{
		// The top inset of the border depends on the label's text height, so a new label can
		// change the size.
		border.setLabel(labelName);

		//fait en sorte que la represent soit correctement dessinee et dimensionnee
		this.revalidate();
		this.repaint();
	}

	//methode de modification de l'espace entre les objets present dans le panneau
	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
		layout.setSpacing(spacing);
		//fait en sorte que la represent soit correctement dessinee et dimensionnee
		this.revalidate();
	}

	//fabrique la bordure de l'objet ListFigure(seulement pour les attributs et les methodes d'une classe)
	public LabeledBorder createBorder()
	{
		ListFigureBorder b = new ListFigureBorder();
		b.setColor(ColorConstants.blue);
		return b;
	}

	public Dimension getMinimumSize(int wHint, int hHint)
	{
		// A zero minimum lets the enclosing figure shrink lists rather than grow to fit their
		// content.
		return new Dimension(0, 0);
	}
}
