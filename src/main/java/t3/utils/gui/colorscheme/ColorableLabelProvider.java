/*
 * Labels the name column with each entry's colorable description, and greys out every row with the
 * editor's disabled color while the editor is disabled.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.widgets.StyledLabelProvider;

/**
 * Provider of the label for a field type.
 */
class ColorableLabelProvider extends StyledLabelProvider {

    final ColorSchemeEditor editor;

    ColorableLabelProvider( ColorSchemeEditor editor ) {
        this.editor = editor;
    }

    @Override
    public StyledString getStyledText( Object element ) {
        if ( element instanceof ColorEntry ) {
            ColorEntry colorEntry = (ColorEntry)element;

            return new StyledString( colorEntry.getColorable().getDescription() );
        }

        return new StyledString( "" );
    }

    @Override
    public Color getForeground( final Object element ) {
        if ( ! editor.enabled ) {
			return editor.disabledColor;
		}

        // Null keeps the table's default foreground while the editor is enabled.
        return null;
    }
}
