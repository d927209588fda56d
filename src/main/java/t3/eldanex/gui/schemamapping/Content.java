package t3.eldanex.gui.schemamapping;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ChoiceCombo;

/** The new dataset's page: the field it is stored under, and how (embedded document or array). */
class Content extends ObjectFieldComposite {
    private final ChoiceCombo<ItemHelper> modeCombo;

    Content(Composite parent, int style, NameSetHolder names) {
        super(parent, style, names);
        Composite fields = (Composite) getChildren()[0];
        new Label(fields, SWT.NONE).setText("Stored as:");
        modeCombo = ChoiceCombo.forEnum(fields, ItemHelper.class, ItemHelper.NESTED_OBJECT, (Function<ItemHelper, String>) m -> m.description);
    }

    ItemHelper getSourceMode() {
        return modeCombo.getSelectedValue();
    }

    void setSourceMode(ItemHelper mode) {
        modeCombo.select(mode);
    }

    void setName(String name) {
        setArrayFieldName(name);
    }
}
