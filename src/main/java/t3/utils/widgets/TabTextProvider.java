package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;

/** Gives tab items their shown text and tooltip. */
interface TabTextProvider {

    /** The text to show for the raw text; {@code tooltip} tells whether it is for the tooltip. */
    String localize(CTabItem item, String text, boolean tooltip);

    String tooltipText(CTabItem item);
}
