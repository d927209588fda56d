package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.aq.tabs.TabContentComposite;

/**
 * The content of a masking tab, holding its masking editor panel (which the table's label
 * providers read).
 */
abstract class MaskingTabHolder extends TabContentComposite {

    /**
     * Left null by the constructor; it must be set before the table's label providers read it.
     */
    MaskingEditorPanel panel;

    MaskingTabHolder(Composite parent) {
        super(parent, SWT.NONE);
    }
}
