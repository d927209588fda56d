package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Base of the file dialogs: a title, file-type filters and a start path; the folder of the last
 * chosen file is remembered for the session and used when no path is given.
 */
public abstract class PanelBase {

    /**
     * Static, so shared by all file dialogs; volatile so a folder stored on one thread is seen by
     * others.
     */
    private static volatile String lastFolder;

    protected final Shell shell;
    protected final String title;
    private FileFilters[] filters = new FileFilters[0];
    private String path;

    protected PanelBase(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    public PanelBase filter(FileFilters... filters) {
        // Copied so later changes to the caller's array don't reach the dialog.
        this.filters = filters.clone();
        return this;
    }

    public PanelBase setFilters(FileFilters... filters) {
        return filter(filters);
    }

    public PanelBase withFilters(FileFilters... filters) {
        return filter(filters);
    }

    public PanelBase withPath(String path) {
        this.path = path;
        return this;
    }

    /** A dialog of the given SWT style with this one's title, filters and start path. */
    protected FileDialog createDialog(int style) {
        FileDialog dialog = new FileDialog(shell, style);
        if (title != null) {
            dialog.setText(title);
        }
        if (filters.length > 0) {
            // Patterns and labels come from one array in one order, so each label stays paired
            // with its patterns.
            dialog.setFilterExtensions(Arrays.stream(filters).map(FileFilters::getPatterns).toArray(String[]::new));
            dialog.setFilterNames(Arrays.stream(filters).map(FileFilters::getLabel).toArray(String[]::new));
        }
        // An explicit path wins over the remembered folder; both may be null.
        FileDialogs.setDialogPath(dialog, path != null ? path : lastFolder);
        return dialog;
    }

    protected void rememberPath(String folder) {
        lastFolder = folder;
    }

    protected abstract Object getResult();
}
