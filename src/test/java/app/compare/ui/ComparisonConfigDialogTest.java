/*
 * Drives the comparison options dialog without a user. Each test builds the dialog on a shell over
 * a shared options object, sets its widgets directly, calls okPressed, pumps the event loop and
 * then checks the options. The first test checks what a valid OK writes. The other two expect an
 * error box that a timer closes, and check that the dialog stays open and the options stay as they
 * were.
 */
package app.compare.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.ComparisonOptions;
import t3.compare.model.FieldEntry;
import t3.compare.model.FieldEntryList;
import t3.compare.model.FieldPathType;
import t3.utils.connman.Connection2;

/** The comparison options dialog: what OK writes into the options, and what it refuses. */
class ComparisonConfigDialogTest {

    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    private final Connection2 details = Connection2.fromUri("mongodb://127.0.0.1:1");
    /**
     * Starts with matching on _id, the match field "name", all fields compared and "{}" filters,
     * which the unchanged-case assertions rely on.
     */
    private final ComparisonOptions options = new ComparisonOptions(
            new CollectionSettings(UUID.randomUUID(), "shop", "people", "{}", "{}"),
            new CollectionSettings(UUID.randomUUID(), "shop", "people_copy", "{}", "{}"), true,
            fields(new FieldEntry("name", FieldPathType.N_A)), CompareScope.ALL_FIELDS, new FieldEntryList(),
            fields(new FieldEntry("age", FieldPathType.FIELD_NAME)));

    @AfterEach
    void close() {
        // Disposing the shell also disposes any dialog left open on it.
        shell.dispose();
    }

    private static FieldEntryList fields(FieldEntry... entries) {
        FieldEntryList list = new FieldEntryList();
        List.of(entries).forEach(list::addField);
        return list;
    }

    private ComparisonConfigDialog openDialog() {
        ComparisonConfigDialog dialog = new ComparisonConfigDialog(shell, options, details, details);
        dialog.create();
        return dialog;
    }

    private void pump() {
        // Fifty rounds of draining the queue; the 10 ms timer wakes sleep so that each round ends,
        // giving queued and timed work about half a second.
        for (int i = 0; i < 50; i++) {
            while (display.readAndDispatch()) {
                // run what is queued
            }
            display.timerExec(10, () -> { });
            display.sleep();
        }
    }

    /** Closes the error box of that title once it shows; its title is then in the returned array. */
    private String[] closeErrorLater(String title) {
        // A one-element array, since the timer lambda cannot assign a local; it stays null if no
        // shell with that title shows.
        String[] error = new String[1];
        // Scheduled before okPressed, so it can close an error box that okPressed opens.
        display.timerExec(300, () -> {
            for (Shell open : display.getShells()) {
                if (title.equals(open.getText())) {
                    error[0] = open.getText();
                    open.close();
                }
            }
        });
        return error;
    }

    @Test
    void okWritesMatchFieldsScopeFiltersAndNumberOptionsWithoutBlankRows() {
        ComparisonConfigDialog dialog = openDialog();
        dialog.matchOnIdButton.setSelection(false);
        // The row added here is left empty; the assertion expects only "name", so OK must keep no
        // blank match row.
        dialog.addMatchField();
        dialog.compareAllButton.setSelection(false);
        dialog.compareExceptIgnoredButton.setSelection(true);
        dialog.filterEditor.setText("{\"age\": {\"$gt\": 20}}");
        dialog.numberEqualButton.setSelection(true);
        // setSelection sends no Selection event, so one is sent by hand for listeners that react
        // to the number option.
        dialog.numberEqualButton.notifyListeners(SWT.Selection, null);
        pump();
        dialog.okPressed();
        pump();

        assertEquals(Window.OK, dialog.getReturnCode());
        assertFalse(options.isMatchOnId());
        assertEquals(List.of("name"), options.getMatchFields().stream().map(f -> f.fieldName).toList());
        assertEquals(CompareScope.IGNORE_FIELDS, options.getCompareScope());
        assertEquals("{\"age\": {\"$gt\": 20}}", options.getSourceSettings().getFilter());
        assertEquals("{\"age\": {\"$gt\": 20}}", options.getTargetSettings().getFilter());
        assertTrue(options.isNumbersEqual());
        assertFalse(options.isFuzzyDoubles());
    }

    @Test
    void invalidFilterJsonKeepsTheDialogOpenAndTheOptionsUnchanged() {
        ComparisonConfigDialog dialog = openDialog();
        dialog.matchOnIdButton.setSelection(false);
        dialog.filterEditor.setText("{\"age\": ");
        String[] error = closeErrorLater("JSON Validation");
        dialog.okPressed();
        pump();

        assertEquals("JSON Validation", error[0]);
        assertNotNull(dialog.getShell(), "the dialog stays open");
        // Index 2 is the Filter tab, brought forward so the bad JSON is in view.
        assertEquals(2, dialog.tabFolder.getSelectionIndex(), "the Filter tab is shown");
        assertTrue(options.isMatchOnId());
        assertEquals("{}", options.getSourceSettings().getFilter());
        dialog.close();
    }

    @Test
    void emptySpecifiedFieldsKeepTheDialogOpenAndTheMatchSettingsUnchanged() {
        ComparisonConfigDialog dialog = openDialog();
        dialog.matchOnIdButton.setSelection(false);
        dialog.compareAllButton.setSelection(false);
        dialog.compareSpecifiedButton.setSelection(true);
        String[] error = closeErrorLater("Comparison Fields");
        dialog.okPressed();
        pump();

        assertEquals("Comparison Fields", error[0]);
        assertNotNull(dialog.getShell(), "the dialog stays open");
        // The error stops OK before anything is written, so turning off _id matching never reaches
        // the options.
        assertTrue(options.isMatchOnId(), "Cancel after the error leaves the options as they were");
        dialog.close();
    }
}
