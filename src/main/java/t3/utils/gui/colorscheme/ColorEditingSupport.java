/*
 * Opens a pop-up menu for a color cell that lists every preset color, then a separator and a
 * "Custom" item, and checks the item that matches the entry's current option. Each item gets a
 * selection listener that receives this editing support and the row element, and preset items also
 * receive their preset.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.CellEditingSupport;

class ColorEditingSupport extends CellEditingSupport {

    final Composite composite;
    final ColorSchemeEditor editor;

    ColorEditingSupport( ColorSchemeEditor editor, ColumnViewer viewer, Composite composite ) {
        super( viewer );
        this.editor = editor;
        this.composite = composite;
    }

    @Override
    protected void showEditor( Object element ) {

        if (element instanceof ColorEntry) {

            ColorEntry colorEntry = (ColorEntry)element;

            Menu menu = new Menu( composite.getShell(), SWT.POP_UP );

            // Add all color presets to the context menu
            //
            MenuItem menuItem;
            for ( PresetColor preset : PresetColor.values() ) {
                menuItem = new MenuItem( menu, SWT.CHECK );
                menuItem.setImage( preset.getIcon() );
                menuItem.setText( preset.getDescription() );
                // A custom option never equals a preset, so with a custom color every preset item
                // stays unchecked.
                menuItem.setSelection( colorEntry.getOption().equals( preset ) );
                menuItem.addSelectionListener( new PresetSelectionListener( this, element, preset ) );
            }

            // Add a separator to the context menu followed by the "Custom" option
            //
            new MenuItem( menu, SWT.SEPARATOR );
            menuItem = new MenuItem( menu, SWT.CHECK );
            menuItem.setImage( editor.customIcon );
            menuItem.setText( "Custom" );
            // Exactly one item ends up checked: the matching preset, or "Custom" when the option
            // is not a preset.
            menuItem.setSelection( ! colorEntry.getOption().isPreset() );
            menuItem.addSelectionListener( new CustomSelectionListener( this, element ) );

            // Elements that are not a ColorEntry get no menu at all.
            menu.setVisible( true );
        }
    }
}
