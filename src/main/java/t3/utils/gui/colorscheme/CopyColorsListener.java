/*
 * Handles the "Copy colors from" toolbar item by building a pop-up menu with one item per copy
 * source, titled with the source's tab title. Choosing an item passes that named scheme to a
 * SchemeMenuListener, which copies its colors into the editor.
 */
package t3.utils.gui.colorscheme;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Listener for when the "copy colors from" option is selected. This triggers copying of colors from another existing
 * document scheme.
 */
class CopyColorsListener extends SelectionAdapter {

    final Composite composite;
    final ColorSchemeEditor editor;

    CopyColorsListener( ColorSchemeEditor editor, Composite composite ) {
        super();
        this.editor = editor;
        this.composite = composite;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        Menu menu = new Menu( composite.getShell(), SWT.POP_UP );

        MenuItem menuItem;
        // copySources is read at click time, so setCopySources has to be called before this button
        // is pressed; the items are check style but none is ever checked.
        for ( NamedScheme namedScheme : (List<NamedScheme>) editor.copySources ) {
            menuItem = new MenuItem( menu, SWT.CHECK );
            menuItem.setText( namedScheme.getTabTitle() );
            menuItem.addSelectionListener( new SchemeMenuListener( this, namedScheme ) );
        }

        menu.setVisible( true );
    }
}
