/*
 * Shows a horizontal row of radio buttons, one per value, with buttons and values kept in matching
 * order. User choices reach the handler; choices made in code through select do not.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A row of radio buttons, one per value; the handler hears of each value the user chooses. */
public class OptionSelector<T> extends Composite {

    private final List<T> values;
    private final List<Button> buttons = new ArrayList<>();
    private Consumer<T> onChange = value -> { };

    public OptionSelector(Composite parent, List<T> values, T initial, Function<T, String> label) {
        super(parent, SWT.NONE);
        setLayout(new RowLayout(SWT.HORIZONTAL));
        // The copy keeps index i of values paired with button i, even if the caller's list changes
        // later.
        this.values = new ArrayList<>(values);
        for (T value : values) {
            Button button = new Button(this, SWT.RADIO);
            button.setText(label.apply(value));
            button.addListener(SWT.Selection, e -> {
                // SWT sends Selection both to the radio being unchecked and to the one being
                // checked; only the checked one reports its value.
                if (button.getSelection()) {
                    onChange.accept(value);
                }
            });
            buttons.add(button);
        }
        // The handler is still the no-op at this point, so the initial choice is never reported.
        select(initial);
    }

    public void setOnChange(Consumer<T> onChange) {
        this.onChange = onChange;
    }

    /** Shows the value as chosen, without telling the handler. */
    public void select(T value) {
        for (int i = 0; i < buttons.size(); i++) {
            // A null value or one not in the list leaves no button checked.
            buttons.get(i).setSelection(values.get(i).equals(value));
        }
    }
}
