package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutFactory;

/**
 * A page of the program's wizards: its body is filled by {@link #createPageContent(Composite)};
 * the wizard asks {@link #canGoNext()} before Next moves on and {@link #getValidationError()}
 * before it finishes.
 */
public abstract class BaseWizardPage extends WizardPage {

    protected BaseWizardPage(String pageName) {
        super(pageName);
    }

    protected abstract void createPageContent(Composite page);

    @Override
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(GridLayoutFactory.createDialog().build());
        createPageContent(page);
        setControl(page);
    }

    /** Whether Next may move on from this page. */
    public boolean canGoNext() {
        return getNextPage() != null;
    }

    /** What keeps the wizard from finishing with this page's values; null when nothing does. */
    public String getValidationError() throws ItemHelper {
        return null;
    }

    /** Whether the wizard may finish while this page is part of it. */
    public boolean isFinishAllowed() {
        return isPageComplete();
    }

    /** Whether this page is the one shown. */
    public boolean isCurrent() {
        return getControl() != null && !getControl().isDisposed() && isCurrentPage();
    }
}
