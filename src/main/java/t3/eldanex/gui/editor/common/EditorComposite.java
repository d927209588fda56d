package t3.eldanex.gui.editor.common;

import org.eclipse.swt.widgets.Composite;

import app.utils.Editable;

/** An editor whose content is saved by the user and may have unsaved changes. */
public abstract class EditorComposite extends Composite implements Editable {

    protected EditorComposite(Composite parent, int style) {
        super(parent, style);
    }
}
