package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ChoiceCombo;

/** The new dataset's page: the field it is stored under, and how (embedded document or array). */
class Content extends ObjectFieldComposite {
    private final ChoiceCombo<ItemHelper> modeCombo;
    private final NameSetHolder names;

    Content(Composite parent, int style, NameSetHolder names) {
        super(parent, style, names);
        this.names = names;
        // Relies on the superclass's first child being its fields composite; the label and combo
        // join it.
        Composite fields = (Composite) getChildren()[0];
        new Label(fields, SWT.NONE).setText("Stored as:");
        // Starts as NESTED_OBJECT.
        modeCombo = ChoiceCombo.forEnum(fields, ItemHelper.class, ItemHelper.NESTED_OBJECT, m -> m.description);
    }

    ItemHelper getSourceMode() {
        return modeCombo.getSelectedValue();
    }

    void setSourceMode(ItemHelper mode) {
        modeCombo.select(mode);
    }

    /** An edited dataset's name is kept until another table is chosen in the open dialog. */
    @Override
    public void setArrayFieldName(String name) {
        // While the shell is hidden, an existing name is kept and the new one ignored.
        if (names.getName() == null || getShell().isVisible()) {
            super.setArrayFieldName(name);
        }
    }

    void setName(String name) {
        // Goes through the same guard as setArrayFieldName.
        setArrayFieldName(name);
    }
}
