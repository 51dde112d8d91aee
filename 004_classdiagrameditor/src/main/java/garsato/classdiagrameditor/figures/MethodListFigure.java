package garsato.classdiagrameditor.figures;

/**
 * Figure de liste de methodes.
 */
public class MethodListFigure extends ListFigure
{
	public MethodListFigure()
	{
		super();
		// The list border draws this title, and setLabel revalidates the figure.
		setLabel("méthodes :");
	}
}
