/*
 * Warning banner built on a CLabel with a warning icon and the dialog error font, placed in a
 * GridLayout parent. Hiding sets the layout data's exclude flag so the label takes no space,
 * showing clears it, and each change lays the parent out again. Each banner starts hidden.
 */
package app.utils.export;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public class ErrorBanner {
    private CLabel label;
    private Composite parent;



    public ErrorBanner(Composite parent, int style) {
        this.parent = parent;
        this.label = new CLabel(parent, style);
        this.label.setFont(Fonts.get(FontKey.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
        // The layout data must stay GridData, since showError and hideError cast it to set
        // exclude; the height hint is 20 pixels.
        this.label.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).hint(-1,20).align(SWT.FILL,1).create());
        this.label.setImage(IconLoader.getImage(IconName.Warning));

        hideError();
    }

    public void showError(String filteredBy) {
        // Null or empty text returns early and leaves the banner as it was.
        if(Strings.isNullOrEmpty(filteredBy))
            return;
        label.setText(filteredBy);
        label.setEnabled(true);
        label.setVisible(true);
        parent.update();

        ((GridData) label.getLayoutData()).exclude = false;

        relayoutParent();
    }

    public void hideError() {
        // Skipped once the label is disposed, so hiding after its window closes does nothing.
        if(!WidgetUtils.isDisposed(label)) {
            label.setVisible(false);
            ((GridData) label.getLayoutData()).exclude = true;

            relayoutParent();
        }
    }

    public boolean isErrorVisible() {
        return !WidgetUtils.isDisposed(label) && label.isVisible();
    }

    private void relayoutParent() {
        if(!WidgetUtils.isDisposed(parent))
            parent.layout(true, true);
    }
}
