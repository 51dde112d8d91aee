package garsato.classdiagrameditor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Panneau de contenu d'un action composite et principalement de sa classFigure, il contient les figures d'attributs et de methodes. Ce panneau definit son layout par defaut
 * ici une en mode verticale et l'aligne alors les fils en haut (par defaut).
 */
class ContentPane extends Figure
{
	//mise en page verticale de la liste des fils
	private ToolbarLayout layout = new ToolbarLayout(false);

	//espace entre les objets presents dans le panneau de contenu
	private static final int DEFAULT_SPACING = 5;

	public ContentPane()
	{
		super();

		//appliquer l'espace par defaut
		layout.setSpacing(DEFAULT_SPACING);

		//identifie le coter minor (non common direction) de la figure a la dimension minor OK
		layout.setStretchMinorAxis(true);

		//identifie le layout du panneau de contenu
		this.setLayoutManager(layout);
	}

	public void setSpacing(int spacing)
	{
		// Only the layout changes here, so the figure is revalidated to apply the new gap.
		layout.setSpacing(spacing);

		//reevalue la taille de la figure
		this.revalidate();
	}

	//echelle pour la taille prefere relative a la hint (astuce) du layout manager
	public Dimension getPreferredSize(int wHint, int hHint)
	{
		Dimension prefSize = super.getPreferredSize(wHint, hHint);
		// The width always follows the parent's client area. With the horizontal scroll bar
		// hidden, content never grows wider than the visible area. This requires a parent when it
		// is called.
		return new Dimension(this.getParent().getClientArea().width, prefSize.height);
	}
}
