package garsato.classdiagrameditor.figures;

/**
 * Figure de liste d'attributs.
 */
public class AttributeListFigure extends ListFigure
{
	public AttributeListFigure()
	{
		super();
		// The list border draws this title, and setLabel revalidates the figure.
		setLabel("attributs :");
	}
}
