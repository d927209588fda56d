/*
 * Makes a text range italic by setting the italic font style and the italic form of the default
 * JFace font. The style object is cast to StyleRange, so the viewer must pass StyleRange
 * instances.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

class ItalicStyler extends StyledString.Styler{
    final StageLabelProvider owner;

    ItalicStyler(StageLabelProvider owner){
        super();
        this.owner = owner;
    }

    public void applyStyles(TextStyle textStyle){
        ((StyleRange)textStyle).fontStyle = 2;
        textStyle.font = JFaceResources.getFontRegistry().getItalic("org.eclipse.jface.defaultfont");
    }
}
