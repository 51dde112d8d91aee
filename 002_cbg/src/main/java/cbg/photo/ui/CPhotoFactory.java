package cbg.photo.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Creates the flat, form-styled widgets of the thumbnail editor on the current display; the
 * editor disposes it with its colors.
 */
public class CPhotoFactory extends FormToolkit {

    /** The color of headings. */
    public static final String DEFAULT_HEADER_COLOR = "__default__header__";

    public CPhotoFactory() {
        super(Display.getCurrent());
        getColors().createColor(DEFAULT_HEADER_COLOR, getColors().getColor(IFormColors.TITLE).getRGB());
    }

    /** A registered color, or null for an unknown key. */
    public Color getColor(String key) {
        return getColors().getColor(key);
    }

    /** A label in the header font, drawn in the given color. */
    public Label createHeadingLabel(Composite parent, String text, Color color, int style) {
        Label label = createLabel(parent, text, style);
        label.setFont(JFaceResources.getHeaderFont());
        if (color != null) {
            label.setForeground(color);
        }
        return label;
    }
}
