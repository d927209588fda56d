package app.utils.tree.view;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.eldanex.gui.AppWindow;

/**
 * Opens the folder that holds what the selected operation wrote (the folder itself when it wrote
 * a folder) in the system's file browser.
 */
class OpenLocationListener extends SelectionAdapter {

    final OperationsTab tab;
    final AppWindow window;

    OpenLocationListener(OperationsTab tab, AppWindow window) {
        this.tab = tab;
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.getSelectedTree().ifPresent(operation -> {
            Path location = operation.getLocation();
            if (location != null) {
                // A file opens its parent folder: /data/out.csv opens /data. A folder, or a path
                // without a parent, opens itself. A path that does not exist counts as a file.
                Path folder = Files.isDirectory(location) || location.getParent() == null ? location : location.getParent();
                // launch returns false when no program is registered for the folder, and the user
                // is told so.
                if (!Program.launch(folder.toAbsolutePath().toString())) {
                    window.showInfo("Reveal", "No program could open " + folder.toAbsolutePath() + ".");
                }
            }
        });
    }
}
