/*
 * Labels for the value column. A MaskingItem's text comes from its valueLabel converted to a
 * StyledString, and an inactive item is drawn in the table's foreground dimmed through ColorCache,
 * the same as the name and index columns. Other elements get empty text and a null colour, so the
 * platform default applies.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorCache;
import t3.utils.widgets.StyledLabelProvider;

class ValueLabelProvider extends StyledLabelProvider
{
    final MaskingTabHolder tab;

    ValueLabelProvider(MaskingTabHolder tab)
    {
        this.tab = tab;
    }

    public StyledString getStyledText(Object element)
    {
        if (element instanceof MaskingItem)
        {
            MaskingItem item = ((MaskingItem)element);
            return item.valueLabel().toStyledString();
        }

        return new StyledString("");
    }

    @Override
    public Color getForeground(Object element)
    {
        if (element instanceof MaskingItem)
        {
            return ((MaskingItem)element).isActive() ? null
                    : ColorCache.dim(tab.panel.viewer.getTable().getForeground(), 100);
        }

        return null; // Let the OS decide.
    }
}
