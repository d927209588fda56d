package elderex.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import folder.sharing.CopyResourcesPage;
import t3.utils.gui.layout.ControlPosition;
import t3.utils.gui.transfer.BaseWizardPage;

/**
 * The dialog that runs the sharing wizard over its model. Next asks the page first
 * ({@link BaseWizardPage#canNavigate()}); the copy page lays out its tabs once it is shown.
 */
public class MongoAppController extends WizardDialog {

    private final FolderModel model;
    private final ControlPosition buttonPosition;
    /**
     * These are the copy pages whose layouts have been enabled, so each one is enabled only once.
     */
    private final Set<IWizardPage> shown = new HashSet<>();
    private Point size;

    /**
     * @param buttonPosition the side the buttons are on
     * @param modal whether the dialog blocks the program's other windows
     * @param helpAvailable whether it has a help button
     * @param resizable whether it can be resized
     */
    public MongoAppController(Shell parent, FolderModel model, ControlPosition buttonPosition, boolean modal, boolean helpAvailable,
            boolean resizable) {
        super(parent, new SharingWizard(model));
        this.model = model;
        this.buttonPosition = buttonPosition;
        setHelpAvailable(helpAvailable);
        int style = getShellStyle();
        if (!modal) {
            // & binds tighter than |, so this reads (style & ~APPLICATION_MODAL) | MODELESS.
            style = style & ~SWT.APPLICATION_MODAL | SWT.MODELESS;
        }
        if (!resizable) {
            // This removes both the resize border and the maximize button.
            style &= ~(SWT.RESIZE | SWT.MAX);
        }
        setShellStyle(style);
        addPageChangedListener(e -> pageShown((IWizardPage) e.getSelectedPage()));
    }

    /** Opens the wizard of an existing shared folder (copy to it, or its members). */
    public static int open(Shell parent, FolderModel model) {
        // The dialog is modal, has no help button, is resizable, has its buttons on the right and
        // is 620 by 520.
        MongoAppController dialog = new MongoAppController(parent, model, ControlPosition.RIGHT, true, false, true);
        dialog.setDialogSize(620, 520);
        return dialog.open();
    }

    public void setDialogSize(int width, int height) {
        size = new Point(width, height);
    }

    public FolderModel getModel() {
        return model;
    }

    @Override
    public void create() {
        super.create();
        // The starting page is handled here; the set makes a later page-changed call for it do
        // nothing.
        pageShown(getCurrentPage());
    }

    private void pageShown(IWizardPage page) {
        if (page instanceof CopyResourcesPage copyPage && shown.add(page)) {
            copyPage.enableLayouts();
        }
    }

    /** Without a stop button: the wizard runs no long tasks (and the button's image is an SVG SWT cannot load here). */
    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
        return new ProgressMonitorPart(composite, layout, false);
    }

    @Override
    protected Point getInitialSize() {
        // Without setDialogSize, the dialog keeps the size JFace computes.
        return size != null ? size : super.getInitialSize();
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // LEFT puts the buttons at the start of the bar; every other position puts them at the
        // end.
        Control bar = super.createButtonBar(parent);
        ((GridData) bar.getLayoutData()).horizontalAlignment = buttonPosition == ControlPosition.LEFT ? SWT.BEGINNING : SWT.END;
        return bar;
    }

    @Override
    protected void nextPressed() {
        // Pages that are not a BaseWizardPage always move on; a BaseWizardPage can keep the user
        // on the page.
        if (!(getCurrentPage() instanceof BaseWizardPage page) || page.canNavigate()) {
            super.nextPressed();
        }
    }
}
