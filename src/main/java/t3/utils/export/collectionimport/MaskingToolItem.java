package t3.utils.export.collectionimport;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The button that opens an import tab's field masking editor; a new text lays out the section that
 * holds it again, so the text is shown whole.
 */
public class MaskingToolItem extends ToolItem {

    private final Composite section;

    public MaskingToolItem(Composite tab, ToolBar parent, int style, Composite section) {
        super(parent, style);
        this.section = section;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // layout(true, true) recomputes every descendant's size, so a longer text is not clipped.
        section.layout(true, true);
    }

    /**
     * Left empty so ToolItem can be subclassed; SWT's own check throws for subclasses.
     */
    @Override
    protected void checkSubclass() {
    }
}
