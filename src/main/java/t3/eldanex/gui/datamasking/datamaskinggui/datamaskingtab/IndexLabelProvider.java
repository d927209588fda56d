/*
 * Labels for the index column. A MaskingItem shows its 1-based position in the page model's item
 * list, and an inactive item is drawn in the table's foreground colour dimmed through
 * ColorCache.dim with 100. All other cases return null, so the default colour applies.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorCache;
import t3.utils.widgets.StyledLabelProvider;

class IndexLabelProvider extends StyledLabelProvider
{
    final MaskingTabHolder tab;

    IndexLabelProvider(MaskingTabHolder tab)
    {
        this.tab = tab;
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

    public StyledString getStyledText(Object element)
    {
        if (element instanceof MaskingItem)
        {
            MaskingItem item = (MaskingItem)element;
            // indexOf is 0-based, so the first item shows "1". An item that is not in the list
            // gets -1 and shows "0".
            return new StyledString(Integer.toString(tab.panel.model.items().indexOf(item) + 1));
        }

        return new StyledString("");
    }
}
