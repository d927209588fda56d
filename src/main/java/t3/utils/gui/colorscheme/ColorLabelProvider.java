/*
 * Supplies the color column's text, icon and foreground for each ColorEntry row. The text is
 * always the option's description. While the editor is enabled, the icon and text color come from
 * the option itself. When it is disabled, they come from the editor's shared disabled icon and
 * color. Other elements get empty text and a null image and color.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ColorCache;
import t3.utils.widgets.StyledLabelProvider;

/**
 * Provider of the label for a specific color assignment.
 */
class ColorLabelProvider extends StyledLabelProvider {

    final ColorSchemeEditor editor;

    ColorLabelProvider( ColorSchemeEditor editor ) {
        this.editor = editor;
    }

    @Override
    public StyledString getStyledText( Object element ) {
        if ( element instanceof ColorEntry ) {
            ColorEntry colorEntry = (ColorEntry)element;
            return new StyledString( colorEntry.getOption().getDescription() );
        }

        return new StyledString( "" );
    }

    @Override
    public Image getImage( Object element ) {

        if ( element instanceof ColorEntry ) {
            ColorEntry colorEntry = (ColorEntry)element;

            if ( editor.enabled )
                return colorEntry.getOption().getIcon();

            return editor.disabledIcon;
        }

        return null;
    }

    @Override
    public Color getForeground( final Object element ) {
        if ( element instanceof ColorEntry ) {
            ColorEntry colorEntry = (ColorEntry)element;

            if ( editor.enabled ) {
				// The option's RGB goes through ColorCache, so rows do not each allocate a Color;
				// for a preset this RGB follows the current dark or light mode.
				return ColorCache.getColor( colorEntry.getOption().getRGB() );
			}

            return editor.disabledColor;
        }

        return null;
    }
}
