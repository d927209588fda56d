/*
 * Labels for the name column. A MaskingItem's text comes from its nameLabel converted to a
 * StyledString, and an inactive item is drawn in the table's foreground dimmed through ColorCache,
 * the same as the index and value columns. Other elements get empty text and a null colour, so the
 * platform default applies.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorCache;
import t3.utils.widgets.StyledLabelProvider;

class NameLabelProvider extends StyledLabelProvider
{
    final MaskingTabHolder tab;

    NameLabelProvider(MaskingTabHolder tab)
    {
        this.tab = tab;
    }

    public StyledString getStyledText(Object element)
    {
        if (element instanceof MaskingItem)
        {
            MaskingItem item = ((MaskingItem)element);
            return item.nameLabel().toStyledString();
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
