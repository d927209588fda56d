package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/** Open dialog for one existing file; remembers the chosen file's folder. */
public class FileChooser extends PanelBase {

    public FileChooser(Shell parent, String title) {
        super(parent, title);
    }

    /** The chosen file, or null if cancelled or if the dialog failed and an error was shown. */
    public File open() {
        // On failure the default given last, null here, is the result.
        return (File) FileDialogs.executeOrReport(shell, () -> {
            FileDialog d = createDialog(SWT.OPEN);
            String result = d.open();
            if (result == null) {
                return null;
            }
            File file = new File(result);
            // Later dialogs of any chooser without their own path start in this folder.
            rememberPath(file.getParent());
            return file;
        }, null);
    }

    /** The chosen files (one or more), empty if cancelled or if the dialog failed and an error was shown. */
    public List<File> openMultiple() {
        return (List<File>) FileDialogs.executeOrReport(shell, () -> {
            FileDialog d = createDialog(SWT.OPEN | SWT.MULTI);
            if (d.open() == null) {
                return List.of();
            }
            List<File> files = new ArrayList<>();
            // getFileNames gives bare names, relative to the folder in getFilterPath.
            for (String name : d.getFileNames()) {
                files.add(new File(d.getFilterPath(), name));
            }
            rememberPath(d.getFilterPath());
            return files;
        }, List.of());
    }

    @Override
    protected Object getResult() {
        return this;
    }
}
