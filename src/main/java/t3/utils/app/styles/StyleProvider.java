package t3.utils.app.styles;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/** The look of documents views: the font values are shown in. */
public class StyleProvider {

    public Font getValueFont() {
        // The font is owned by JFace's font registry, so callers must not dispose it.
        return JFaceResources.getTextFont();
    }
}
