/*
 * Opens CodeViewerDialog without blocking, on a separate parent shell, and inspects its widgets.
 * Built with 1, the dialog shows its text pretty-printed as JSON in a viewer that cannot be edited
 * and has no OK button. Built with 0, it accepts edits, and pressing OK makes getText return the
 * edited code. The parent shell is disposed in finally, so a failed assertion still closes it.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.editor.JsonSyntax;

class CodeViewerDialogTest {

    @Test
    void readOnlyViewerShowsFormattedCodeWithoutOkButton() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CodeViewerDialog dialog = new CodeViewerDialog(shell, JsonSyntax.JAVA_JSON, 1);
            dialog.setText("{a: 1, b: {c: 'x'}}");
            // setBlockOnOpen(false) makes open() return at once, so the test can read the widgets
            // while the dialog is showing.
            dialog.setBlockOnOpen(false);
            dialog.open();
            // Unquoted keys and single-quoted strings come out as double-quoted JSON with
            // two-space indentation.
            assertEquals("{\n  \"a\": 1,\n  \"b\": {\n    \"c\": \"x\"\n  }\n}", dialog.codeViewer.getText());
            assertFalse(dialog.codeViewer.isEditable());
            assertNull(find(dialog.getShell(), IDialogConstants.OK_LABEL));
            dialog.close();
        } finally {
            shell.dispose();
        }
    }

    @Test
    void okKeepsTheEditedCode() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CodeViewerDialog dialog = new CodeViewerDialog(shell, JsonSyntax.JAVA_JSON, 0);
            dialog.setBlockOnOpen(false);
            dialog.open();
            dialog.codeViewer.setText("db.c.find()");
            // The OK button is found by its label and pressed by firing a Selection event directly
            // on it.
            find(dialog.getShell(), IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null);
            assertEquals("db.c.find()", dialog.getText());
        } finally {
            shell.dispose();
        }
    }

    /**
     * Depth-first search of the widget tree for a Button whose text equals the label. It returns
     * the first match, or null when none exists, which is how the read-only test proves OK is
     * absent.
     */
    private static Button find(Control control, String label) {
        if (control instanceof Button && label.equals(((Button) control).getText()))
            return (Button) control;
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Button found = find(child, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
