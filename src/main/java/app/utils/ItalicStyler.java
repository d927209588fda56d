package app.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styler that renders text italic. It sets both the StyleRange fontStyle and the italic variant of
 * JFace's default font, so the style passed in must be a StyleRange.
 */
class ItalicStyler extends StyledString.Styler {
	
	@Override
	public void applyStyles(TextStyle textStyle) {
		((StyleRange) textStyle).fontStyle = SWT.ITALIC;
		Font italicFont = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
		textStyle.font = italicFont;
	}
}
