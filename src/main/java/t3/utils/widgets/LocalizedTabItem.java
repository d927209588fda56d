/*
 * CTabItem whose text and tooltip come from a TabTextProvider. setText passes every incoming text
 * through localize (with false) before storing it, and getToolTipText asks the provider each time
 * instead of returning a stored tooltip.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class LocalizedTabItem extends CTabItem {

    final TabTextProvider labelProvider;

    LocalizedTabItem(TabTextProvider labelProvider,
                     CTabFolder parent,
                     int style,
                     int index) {

        super(parent, style, index);
        this.labelProvider = labelProvider;
    }

    @Override
    public void setText(String text) {

        super.setText(labelProvider.localize(this, text, false));
    }

    @Override
    public String getToolTipText() {

        return labelProvider.tooltipText(this);

    }


}
