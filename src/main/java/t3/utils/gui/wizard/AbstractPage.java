package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * A page of the program's wizards, shown in a {@link WizardDialog}: its body gets the layout of
 * {@link #createLayout()} and is filled by {@link #buildPageLayout(Composite)}. The dialog calls
 * {@link #refresh()} each time the page is shown and asks {@link #handleNext()} before Next moves
 * on.
 */
public abstract class AbstractPage extends WizardPage {

    protected AbstractPage(String pageName) {
        super(pageName);
    }

    protected abstract GridLayoutBuilder createLayout();

    protected abstract void buildPageLayout(Composite parent);

    @Override
    public final void createControl(Composite parent) {
        Composite body = new Composite(parent, SWT.NONE);
        body.setLayout(createLayout().build());
        buildPageLayout(body);
        setControl(body);
    }

    /** Brings the page up to date; called each time it is shown. Does nothing unless overridden. */
    public void refresh() {
    }

    /** Whether Next may move on; a page that moves on by itself later returns false. */
    public boolean handleNext() {
        return true;
    }

    @Override
    public IWizardContainer getContainer() {
        return super.getContainer();
    }

    @Override
    public boolean isCurrentPage() {
        return super.isCurrentPage();
    }

    /** Whether the page is still the one shown, and still there. */
    public boolean isStillCurrent() {
        return getControl() != null && !getControl().isDisposed() && isCurrentPage();
    }
}
