package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportPaths;

/**
 * Copies the stored export path into the owner's path field on selection.
 */
class ExportPathSelectionListener extends SelectionAdapter {

    final ExportPage owner;

    ExportPathSelectionListener(ExportPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String exportPath = ExportPaths.getInstance().getExportPath();
        // A null path leaves the field's current text untouched.
        if (exportPath != null) {
            owner.pathText.setText(exportPath);
        }
    }
}
