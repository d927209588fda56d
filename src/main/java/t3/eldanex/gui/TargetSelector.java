/*
 * Shows an import source or target as read-only styled text with a button beside it and a red
 * error label under both. setDescriptionSource reads the description supplier again on each call,
 * together with the source's error message, and takes the error row out of the layout when there
 * is no message. Drops of a local structured selection pass its elements to onDrop; other drops do
 * nothing. The constructor ends with setChangeKind to give the button its first text.
 */
package t3.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.export.DescriptionSource;

/**
 * The source or target of an import tab: its description ("server > database > collection"), a
 * button that selects or changes it, and what is wrong with it. Nodes of the connection tree may
 * be dropped on it too.
 */
public class TargetSelector extends Composite {

    /**
     * Read again on every setDescriptionSource call, so the text follows the current choice.
     */
    private final Supplier<StyledString> description;
    private final StyledText text;
    private final Button button;
    private final Label error;

    public TargetSelector(Composite parent, ApplicableChangeKind kind, Supplier<StyledString> description, Runnable onChoose,
            Consumer<List> onDrop) {
        super(parent, SWT.NONE);
        this.description = description;
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text = new StyledText(this, SWT.READ_ONLY | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The read-only text takes the composite's background so it reads as a label.
        text.setBackground(getBackground());
        button = new Button(this, SWT.PUSH);
        button.addListener(SWT.Selection, e -> onChoose.run());
        error = new Label(this, SWT.WRAP);
        error.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        DropTarget drop = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        drop.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        drop.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                // LocalSelectionTransfer holds the selection set by the drag source; any other
                // kind of selection is ignored.
                if (LocalSelectionTransfer.getTransfer().getSelection() instanceof IStructuredSelection selection) {
                    onDrop.accept(selection.toList());
                }
            }
        });
        setChangeKind(kind);
    }

    /** Whether the button selects or changes the source or target. */
    public void setChangeKind(ApplicableChangeKind kind) {
        // The label is the kind's type, a space, its component and "...".
        button.setText(kind.getType() + " " + kind.getApplicableComponent() + "...");
        layout(true);
    }

    /** Shows the description again, with what the source says is wrong. */
    public void setDescriptionSource(DescriptionSource source) {
        StyledString styled = description.get();
        text.setText(styled.getString());
        text.setStyleRanges(styled.getStyleRanges());
        String message = source == null ? null : source.getErrorMessage();
        error.setText(message == null ? "" : message);
        ((GridData) error.getLayoutData()).exclude = message == null;
        error.setVisible(message != null);
        // The parent is laid out deeply, because adding or removing the error row changes this
        // composite's height.
        getParent().layout(true, true);
    }
}
