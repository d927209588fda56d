/*
 * Drives an ExportDialog's widgets in code and checks what its settings export for two documents:
 * first as CSV on the clipboard with one field unticked, then with the TDF preset into a file in a
 * temporary directory. Widgets are found by walking the shell's control tree. Setting a widget's
 * state in code fires no listener, so each change is followed by the event SWT would send for a
 * real click, before buildSettings reads the dialog.
 */
package app.export.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.Clipboards;

class ExportDialogTest {

    /**
     * JUnit makes a fresh directory for each test and removes it afterwards; the exported file is
     * written here.
     */
    @TempDir
    Path dir;

    /**
     * Depth-first: a match is added before its own children are searched, so get(0) is the first
     * match in tree order, and a matching Composite is still searched.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    private static void select(Combo combo, String item) {
        // If the item is absent, indexOf gives -1, which select ignores, so the event then fires
        // with the old selection.
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void chosenFieldsGoAsCsvToTheClipboardOrWithAPresetToAFile() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        // Only the first document has b.c, and its value holds a comma; the second lacks b, so its
        // b.c cell comes out empty, and d is the column unticked below.
        List<Document> differences = List.of(new Document("a", 1).append("b", new Document("c", "x, y")).append("d", "drop"),
                new Document("a", 2).append("d", "drop"));
        ExportDialog dialog = new ExportDialog(shell, List.of("a", "b.c", "d"));
        // Without blocking, open() returns at once and the test can work the dialog on this
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Table fields = find(dialog.getShell(), Table.class).get(0);
            // Item 2 is d, since rows follow the order of the field list passed in.
            fields.getItem(2).setChecked(false);
            Event check = new Event();
            // detail CHECK makes the event a checkbox toggle rather than a row selection.
            check.detail = SWT.CHECK;
            check.item = fields.getItem(2);
            fields.notifyListeners(SWT.Selection, check);
            dialog.buildSettings().export(differences);
            // Rows end in CRLF, "x, y" is quoted because it holds the separator, and the second
            // row ends in an empty cell.
            assertEquals("a,b.c\r\n1,\"x, y\"\r\n2,\r\n", Clipboards.getContents(TextTransfer.getInstance()));

            Combo preset = find(dialog.getShell(), Combo.class).stream().filter(c -> c.indexOf("TDF") >= 0).findFirst().orElseThrow();
            select(preset, "TDF");
            Button file = find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("File")).findFirst().orElseThrow();
            file.setSelection(true);
            file.notifyListeners(SWT.Selection, new Event());
            // The file name field is picked out by its default text.
            Text fileName = find(dialog.getShell(), Text.class).stream().filter(t -> t.getText().endsWith("differences.csv")).findFirst().orElseThrow();
            fileName.setText(dir.resolve("diff.csv").toString());
            dialog.buildSettings().export(differences);
            // With a tab as separator, "x, y" needs no quotes; d is still unticked from before.
            assertEquals("a\tb.c\r\n1\tx, y\r\n2\t\r\n", Files.readString(dir.resolve("diff.csv")));
        } finally {
            dialog.close();
            shell.dispose();
        }
    }
}
