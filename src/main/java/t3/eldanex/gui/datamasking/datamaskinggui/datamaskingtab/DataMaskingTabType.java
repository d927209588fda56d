/*
 * Tab type descriptor that reports "DataMaskingTab", the same type string DataMaskingTabPlugin
 * returns, and keeps a reference to its MaskingTabHolder.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.tabs.TabType;

class DataMaskingTabType extends TabType
{
    final MaskingTabHolder tab;

    DataMaskingTabType(MaskingTabHolder tab)
    {
        this.tab = tab;
    }

    @Override
    public String getType()
    {
        return "DataMaskingTab";
    }
}
