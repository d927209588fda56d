package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's modal dialogs: a JFace dialog with an optional title, optional resizing and, when
 * given a settings name, a size and position remembered for the session. Subclasses fill in their
 * widgets in initContents / initializeValues, which run once the dialog is built.
 */
public class BaseDialog extends Dialog {

    /**
     * One in-memory store for all dialogs, so bounds are remembered only until the program exits.
     */
    private static final IDialogSettings BOUNDS = new DialogSettings("dialogs");

    private final String settingsName;
    private final boolean resizable;
    private String title;
    private Point defaultSize;

    public BaseDialog(Shell parent) {
        this(parent, null, false);
    }

    public BaseDialog(Shell parent, boolean resizable) {
        this(parent, null, resizable);
    }

    /**
     * A null settingsName means no bounds are remembered.
     */
    public BaseDialog(Shell parent, String settingsName, boolean resizable) {
        super(parent);
        this.settingsName = settingsName;
        this.resizable = resizable;
    }

    /** The size the dialog opens with (unless a remembered size applies). */
    public void setDefaultSize(int width, int height) {
        this.defaultSize = new Point(width, height);
    }

    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        if (defaultSize == null) {
            return size;
        }
        // Never smaller than the contents need. A default of 400x300 with contents needing 500x200
        // gives 500x300.
        return new Point(Math.max(size.x, defaultSize.x), Math.max(size.y, defaultSize.y));
    }

    public void setTitle(String title) {
        this.title = title;
        // Before the shell exists the title is only stored, and configureShell applies it later.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (title != null) {
            newShell.setText(title);
        }
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    /** Adds the dialog's own buttons before the standard ones of its button bar; none by default. */
    protected void createExtraButtons(org.eclipse.swt.widgets.Composite parent) {
    }

    @Override
    public void create() {
        // The widgets exist only after super.create(), so the hooks must follow it. initContents
        // runs before initializeValues.
        super.create();
        initContents();
        initializeValues();
    }

    /** Runs once the dialog's widgets exist. */
    protected void initContents() {
        // Lays out all descendants again, so widgets filled in by subclasses are sized.
        getShell().layout(true, true);
    }

    /** Puts the initial values into the widgets; runs after {@link #initContents()}. */
    protected void initializeValues() {
        updateLabels();
    }

    /** Brings texts that depend on the dialog's state up to date. */
    protected void updateLabels() {
        // Checks the shell because this may run before the dialog is built or after it is closed.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().layout(true, true);
        }
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        if (settingsName == null) {
            // Returning null makes JFace keep no bounds for this dialog.
            return null;
        }
        IDialogSettings section = BOUNDS.getSection(settingsName);
        // The section is created on first use and reused after that.
        return section != null ? section : BOUNDS.addNewSection(settingsName);
    }

    /** In the button bar: an empty cell that takes the spare width, pushing later buttons right. */
    protected void addSpacer(Composite buttonBar) {
        ((GridLayout) buttonBar.getLayout()).numColumns++;
        ((GridLayout) buttonBar.getLayout()).makeColumnsEqualWidth = false;
        // The column count grows first, so the label gets its own cell. Its horizontal grab pushes
        // later buttons right.
        new Label(buttonBar, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
