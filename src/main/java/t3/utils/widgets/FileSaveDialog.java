/*
 * Opens an SWT save dialog configured through PanelBase, with a chainable overwrite option that
 * defaults to true, and remembers the directory of the chosen file.
 */
package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileSaveDialog extends PanelBase {

    private boolean overwrite = true;

    public FileSaveDialog(Shell parent, String path) {
        super(parent, path);

    }

    protected FileSaveDialog self() {
        return this;
    }

    public FileSaveDialog setOverwrite(boolean option) {
        this.overwrite = option;
        return this;
    }

    /**
     * Yields the chosen path, or null when the user cancels. Any Exception also yields null, and
     * in that case executeOrReport has already shown an error box.
     */
    public String open() {
        return (String) FileDialogs.executeOrReport(shell,
                () -> {

                    FileDialog f = createDialog(SWT.SAVE);
                    f.setOverwrite(overwrite);
                    String result = f.open();

                    if (result != null) {
                        rememberPath(new File(result).getParentFile().getPath());
                    }

                    return result;
                },
                null);
    }

    @Override
    protected Object getResult() {
        return self();
    }


}
