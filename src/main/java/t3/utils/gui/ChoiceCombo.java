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
    private List<T> values;
    private Function<T, String> label;
    private java.util.function.Predicate<T> validator = value -> true;
    private T accepted;

    public ChoiceCombo(Composite parent, List<T> values, T initial, Function<T, String> label) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // Copied so later changes to the caller's list cannot shift indexes against the combo
        // items.
        this.values = new ArrayList<>(values);
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.label = label;
        values.forEach(value -> combo.add(label.apply(value)));
        // An initial value not in the list, or null, selects the first item; with no items nothing
        // is selected and accepted is null.
        combo.select(Math.max(0, this.values.indexOf(initial)));
        accepted = getSelectedValue();
        combo.addListener(SWT.Selection, e -> {
            T value = getSelectedValue();
            // A null selection is taken without asking the validator.
            if (value != null && !validator.test(value)) {
                setSelectedValue(accepted);
                // Marks the event refused so addSelectionHandler handlers skip it. This listener
                // was added first, so it runs before them; onSelectionChanged handlers still run,
                // with the restored value.
                e.type = SWT.None;
            } else {
                accepted = value;
            }
        });
    }

    public ChoiceCombo(Composite parent, List<T> values, Function<T, String> label) {
        this(parent, values, values.isEmpty() ? null : values.get(0), label);
    }

    public ChoiceCombo(Composite parent, Function<T, String> label) {
        this(parent, new ArrayList<>(), null, label);
    }

    /** A combo of the constants of the enum, the given one chosen. */
    public static <E extends Enum<E>> ChoiceCombo<E> forEnum(Composite parent, Class<E> type, E initial, Function<E, String> label) {
        return new ChoiceCombo<>(parent, List.of(type.getEnumConstants()), initial, label);
    }

    /** Shows other values, the given one chosen. */
    public void setItems(List<T> newValues, T selected) {
        // The new choice goes through select, so the validator is not asked about it.
        values = new ArrayList<>(newValues);
        combo.removeAll();
        values.forEach(value -> combo.add(label.apply(value)));
        select(selected);
    }

    public void select(T value) {
        // As in the constructor, an unknown value falls back to the first item, and accepted
        // follows without the validator.
        combo.select(Math.max(0, values.indexOf(value)));
        accepted = getSelectedValue();
    }

    /** A value the validator refuses is not chosen: the combo goes back to the value before. */
    public void setSelectionValidator(java.util.function.Predicate<T> validator) {
        this.validator = validator;
    }

    /** The handler gets each newly chosen value that the validator accepted. */
    public void addSelectionHandler(Consumer<T> handler) {
        combo.addListener(SWT.Selection, e -> {
            if (e.type != SWT.None) {
                handler.accept(getSelectedValue());
            }
        });
    }

    /** The chosen value, {@code null} when none is. */
    public T getSelectedValue() {
        int index = combo.getSelectionIndex();
        // values and the combo items share one order, so the index maps straight back.
        return index < 0 ? null : values.get(index);
    }

    public void setSelectedValue(T value) {
        // Unlike select, an unknown value gives index -1 instead of the first item, and accepted
        // is not updated.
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
