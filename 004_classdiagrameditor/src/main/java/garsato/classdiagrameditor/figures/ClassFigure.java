package garsato.classdiagrameditor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.LabeledBorder;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.SimpleRaisedBorder;

/**
 * Une figure representant une classe, on definit la forme, la couleur et la taille de cette figure.
 */
public class ClassFigure extends ScrollPane
{
	//nom de la classe
	private String className;

	//bordure de titre
	private LabeledBorder labeledBorder;

	//panneau de contenu qui possede les attributs et les methodes
	private ContentPane contentPane;

	/**
	 * The borders nest from outside in: raised edge, then a 2-pixel line, then the title border.
	 * The title band therefore sits inside the line.
	 */
	public ClassFigure()
	{
		//definit que la barre de defilement horizontale n'est jamais visible
		setHorizontalScrollBarVisibility(ScrollPane.NEVER);

		//definit que le fond de la figure est blanc
		this.setBackgroundColor(ColorConstants.white);

		//creation du border contenant le nom de la classe
		labeledBorder = new ClassFigureBorder();

		//definit la bordure de la classe par celle definie ci-dessus et deux autres definies par draw2d
		this.setBorder(new CompoundBorder(new SimpleRaisedBorder(), new CompoundBorder(new LineBorder(2), labeledBorder)));

		//creation du panneau de contenu
		contentPane = new ContentPane();

		//panneau defilant
		this.getViewport().setContents(contentPane);
	}

	//definie le texte du titre a partir du nom de la classe
	public void setLabel(String strLabel)
	{
		// The title border's top inset comes from the label's text height, so a new label can
		// change the figure's size as well as its look.
		labeledBorder.setLabel(strLabel);

		//reevalue la taille de la figure
		this.revalidate();

		//redessine la figure et donc sa bordure
		this.repaint();
	}

	//methode accesseur du panneau de contenu
	public Figure getContentPane()
	{
		// Attribute and method lists belong in this pane, which the viewport scrolls, not in the
		// scroll pane itself.
		return contentPane;
	}

	//met a jour l'espace entre les differentes listes de la figure
	public void setSpacing(int spacing)
	{
		// This sets the gap between the lists. The gap between items inside a list is set on each
		// list.
		contentPane.setSpacing(spacing);
	}
}
