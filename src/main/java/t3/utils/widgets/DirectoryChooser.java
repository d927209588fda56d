package t3.utils.widgets;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/** Dialog that picks a folder, starting at the given path. */
public class DirectoryChooser {

    private final Shell shell;
    private final String title;
    /**
     * Optional; null leaves the dialog at its own starting folder.
     */
    private String path;

    public DirectoryChooser(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    public DirectoryChooser withPath(String path) {
        this.path = path;
        return this;
    }

    /** The chosen folder, or null if cancelled. */
    public String open() {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        if (path != null) {
            dialog.setFilterPath(path);
        }
        // Blocks until the dialog closes; null when cancelled.
        return dialog.open();
    }
}
