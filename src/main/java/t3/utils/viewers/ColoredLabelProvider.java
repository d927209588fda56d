package t3.utils.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * A label provider that gives every element a text colour (null for the viewer's default).
 */
public abstract class ColoredLabelProvider extends ColumnLabelProvider {

    /**
     * Redeclared abstract so every subclass must decide the colour.
     */
    @Override
    public abstract Color getForeground(Object element);
}
