package t3.tasks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.export.model.ImportEntry;
import t3.utils.gui.dialogs.MessageBoxes;

/** What the import tabs share about their jobs: the check before a run, and the masking they offer. */
public final class TaskUtils {

    private TaskUtils() {
    }

    /** Warns of the entries that cannot be imported as they stand (a file that cannot be read ...). */
    public static void checkSources(Shell shell, List<? extends ImportEntry> entries) {
        // Every problem is collected first so the user sees one warning listing all of them, not
        // one box per entry.
        List<String> problems = new ArrayList<>();
        for (ImportEntry entry : entries) {
            String problem = entry.check();
            // A null from check() means the entry can be imported as it stands.
            if (problem != null) {
                problems.add("\u2022 " + problem);
            }
        }
        // Nothing is shown when every entry passes or the list is empty.
        if (!problems.isEmpty()) {
            MessageBoxes.showWarning(shell, "Import", "These parts of the import will fail:\n\n" + String.join("\n", problems));
        }
    }

    /** Whether the licence grants data masking, which the previews and the masked-field count show. */
    public static boolean isMaskingAvailable() {
        return BundleInfo.hasFeature(AppFeature.DATA_MASKING);
    }

    /** Shows how many fields the import masks. */
    public static void setCount(Label label, int maskedCount) {
        // Zero, one and more read differently: 0 gives "There are currently no masked fields", 1
        // gives "1 field is masked", 3 gives "3 fields are masked".
        label.setText(maskedCount == 0 ? "There are currently no masked fields"
                : maskedCount == 1 ? "1 field is masked" : maskedCount + " fields are masked");
        // The parent is laid out again so the new, possibly longer text is not cut off at the
        // label's old size.
        label.getParent().layout(true);
    }
}
