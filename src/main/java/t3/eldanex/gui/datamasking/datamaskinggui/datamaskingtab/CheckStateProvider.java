/*
 * Supplies check-box state to a checkable viewer. A MaskingItem shows as checked exactly when it
 * is active, and any other element shows unchecked. isGrayed always answers false.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider
{
    final MaskingTabHolder tab;

    CheckStateProvider(MaskingTabHolder tab)
    {
        this.tab = tab;
    }

    @Override
    public boolean isChecked(Object element)
    {
        if (element instanceof MaskingItem)
        {
            return ((MaskingItem)element).isActive();
        }

        return false;
    }

    @Override
    public boolean isGrayed(Object element)
    {
        return false;
    }
}
