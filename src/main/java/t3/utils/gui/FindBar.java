/*
 * Builds a search field and a small toolbar that drive a FindTarget. Each edit of the field either
 * searches the target for the whole current text or, when the field is emptied, tells the target
 * the search ended. The toolbar's previous and next buttons call the target directly, and a
 * replace button is added only when requested and the target supports it. Whether the toolbar
 * takes space in the layout depends on a setting that can be changed later.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A search field over a {@link FindTarget}: the target is searched as the text is typed; Escape
 * or an emptied field ends the search. Previous, next (and replace) buttons show when asked for.
 */
public class FindBar extends Composite {

    private final Text text;
    private final ToolBar navigation;

    public FindBar(Composite parent, int style, FindTarget target, boolean caseSensitive, boolean matchWord,
            boolean replace, boolean advanceButtons) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        text = new Text(this, SWT.SEARCH | SWT.ICON_CANCEL);
        text.setMessage("Filter");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Each edit searches again for the full text, with the case and word options fixed at
        // construction; emptying the field ends the search without keeping the text.
        text.addModifyListener(e -> {
            if (text.getText().isEmpty()) {
                target.onFindEnded(false);
            } else {
                target.find(text.getText(), caseSensitive, matchWord);
            }
        });
        text.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC) {
                // Clearing the field fires the modify listener above, so Escape ends the search
                // through the same path as emptying the field by hand.
                reset();
            }
        });
        navigation = new ToolBar(this, SWT.FLAT);
        new ToolItem(navigation, SWT.PUSH).setText("<");
        new ToolItem(navigation, SWT.PUSH).setText(">");
        // Items 0 and 1 are the two buttons created just above, so adding items before them would
        // rewire these listeners.
        navigation.getItem(0).addListener(SWT.Selection, e -> target.findPrevious());
        navigation.getItem(1).addListener(SWT.Selection, e -> target.findNext());
        // Both conditions must hold: the caller must ask for replacing and the target must support
        // it.
        if (replace && target.canReplace()) {
            ToolItem replaceItem = new ToolItem(navigation, SWT.PUSH);
            replaceItem.setText("Replace");
            replaceItem.addListener(SWT.Selection, e -> target.replace());
        }
        setOptions(false, advanceButtons);
    }

    /** Shows or hides the previous and next buttons. */
    public void setOptions(boolean includeMarkAll, boolean showAdvanceButtons) {
        navigation.setVisible(showAdvanceButtons);
        GridData data = new GridData();
        // Excluding the hidden toolbar keeps the grid from reserving its second column; hiding it
        // alone would still leave a gap.
        data.exclude = !showAdvanceButtons;
        navigation.setLayoutData(data);
        refreshLayout();
    }

    public void refreshLayout() {
        layout(true);
    }

    /** Empties the field, which ends the search. */
    public void reset() {
        text.setText("");
    }

    public boolean isActive() {
        // The search counts as active exactly while the field holds any text, even blanks.
        return !text.getText().isEmpty();
    }

    public void focusText() {
        text.setFocus();
    }

    public boolean hasFocus() {
        return text.isFocusControl();
    }
}
