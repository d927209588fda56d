package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.TriState;

/**
 * A check box with a third, undecided state, shown greyed. A click moves from checked to
 * unchecked to undecided and back to checked.
 */
public class TriStateCheckbox extends Composite {

    private final Button button;
    private final List<Consumer<TriState>> listeners = new ArrayList<>();
    private TriState state = TriState.FALSE;

    public TriStateCheckbox(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.CHECK);
        button.addListener(SWT.Selection, e -> {
            // The button has already toggled itself; setState overrides it with the next state in
            // the cycle.
            setState(state == TriState.TRUE ? TriState.FALSE : state == TriState.FALSE ? TriState.UNDEFINED : TriState.TRUE);
            // Listeners run only on a click, not on setState.
            listeners.forEach(l -> l.accept(state));
        });
    }

    public Button getButton() {
        return button;
    }

    public TriState getState() {
        return state;
    }

    public void setState(TriState state) {
        this.state = state;
        // Undecided shows as selected and greyed, the way SWT draws an indeterminate check box.
        button.setSelection(state != TriState.FALSE);
        button.setGrayed(state == TriState.UNDEFINED);
    }

    /** Called with the new state when the user clicks the box. */
    public void addStateListener(Consumer<TriState> listener) {
        listeners.add(listener);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        // Set on the button too, since it covers the whole composite.
        button.setToolTipText(text);
    }
}
