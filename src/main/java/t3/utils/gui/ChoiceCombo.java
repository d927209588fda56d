package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/** A read-only drop-down list of values, each shown by its label. */
public class ChoiceCombo<T> extends Composite {

    private final Combo combo;
    private final List<T> values;

    public ChoiceCombo(Composite parent, List<T> values, T initial, Function<T, String> label) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.values = new ArrayList<>(values);
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        values.forEach(value -> combo.add(label.apply(value)));
        combo.select(Math.max(0, this.values.indexOf(initial)));
    }

    /** The chosen value, {@code null} when none is. */
    public T getSelectedValue() {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : values.get(index);
    }

    public void setSelectedValue(T value) {
        combo.select(values.indexOf(value));
    }

    /** The handler gets each newly chosen value. */
    public void onSelectionChanged(Consumer<T> handler) {
        combo.addListener(SWT.Selection, e -> handler.accept(getSelectedValue()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
