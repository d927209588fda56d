package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * The program's sash form: an SWT {@link org.eclipse.swt.custom.SashForm} that other classes can
 * extend.
 */
public class SashForm extends org.eclipse.swt.custom.SashForm {

    public SashForm(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * The empty body lets classes outside SWT extend this one.
     */
    @Override
    protected void checkSubclass() {
        // extending is allowed
    }
}
