/*
 * Copies a chosen source into the editor, calling the source's supplier on each selection so the
 * scheme applied reflects its state at that moment.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemeMenuListener extends SelectionAdapter {

    final NamedScheme source;

    final CopyColorsListener copyListener;

    SchemeMenuListener( CopyColorsListener copyListener, NamedScheme source ) {
        this.copyListener = copyListener;
        this.source = source;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        copyListener.editor.applyScheme( (ColorScheme) source.getSchemeSupplier().get() );
    }
}
