/*
 * Each createControl call makes a new read-only styled text under the parent and reads the current
 * agreement's text again; a missing or unreadable resource leaves the control empty.
 */
package t3.utils.gui.viewers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.eula.EulaRegistry;
import t3.utils.widgets.GridDataBuilder;

/**
 * Shows the text of the current end user licence agreement, read-only and scrollable.
 */
public final class EulaViewer {

    private static final EulaViewer INSTANCE = new EulaViewer();

    private EulaViewer() {
    }

    /**
     * One shared instance is enough because it holds no state; every control it creates is
     * separate and belongs to its parent.
     */
    public static EulaViewer getInstance() {
        return INSTANCE;
    }

    public StyledText createControl(Composite parent) {
        StyledText text = new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        text.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).setHint(500, 300).build());
        text.setMargins(8, 8, 8, 8);
        text.setText(EulaRegistry.getInstance().getCurrentEula().getText());
        return text;
    }
}
