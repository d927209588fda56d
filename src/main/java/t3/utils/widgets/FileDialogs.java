/*
 * Static helpers around SWT FileDialog: preselecting a path, turning chosen names into File
 * objects, and running an action with failures shown to the user, plus style and extension checks.
 */
package t3.utils.widgets;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageBoxes;

public class FileDialogs {

    public static final char DOT = '.';

    public static void setDialogPath(FileDialog d, String path) {

        if (d == null) {
            return;
        }

        if (Strings.isNullOrEmpty(path)) {
            return;
        }

        // Each setter runs in its own runQuietly, so one failing leaves the others applied. For
        // example, a bare name "a.txt" has no parent, so setFilterPath throws, yet setFileName
        // still runs.
        FileDialogs.runQuietly(() -> {

            Path p = Paths.get(path).normalize();
            File f = p.toFile();

            if (f.isDirectory()) {

                FileDialogs.runQuietly(() -> d.setFilterPath(p.toString()));

            } else {

                FileDialogs.runQuietly(() -> d.setFilterPath(p.getParent().toString()));
                FileDialogs.runQuietly(() -> d.setFileName(p.getFileName().toString()));
            }

        });

    }

    public static List<File> getSelectedFiles(FileDialog d) {

        List<File> result = new ArrayList<>();

        if (d == null) {
            return result;
        }

        String path = d.getFilterPath();

        String[] ss = d.getFileNames();
        // Relative names are resolved against the filter path; for example, "/tmp" and "a.txt"
        // give /tmp/a.txt. Absolute names are kept as they are.
        for (String s: ss) {

            File f = new File(s);

            File r;

            if (f.isAbsolute()) {
                r = f;

            } else {
                r = new File(path, f.getName());

            }

            result.add(r);

        }

        return result;
    }

    /**
     * Discards any Exception; Errors still propagate.
     */
    public static void runQuietly(Runnable r) {

        try {
            r.run();

        } catch (Exception e) {

        }

    }

    /**
     * After an Exception it shows an error box on the shell, logs it and returns fail.
     */
    public static Object executeOrReport(Shell shell, Supplier target, Object fail) {

        try {
            return target.get();

        } catch (Exception e) {

            MessageBoxes.showError(shell, "Error",
                                   "Could not execute the operation. Please try again.",
                                   e);
            Logger.error(e, "Could not execute the operation. Please try again.");

            return fail;

        }

    }

    /**
     * True only if the path has no dot anywhere and a first filter exists that also has no dot.
     * For example, "notes" with {"*"} gives true, but with {"*.txt"} gives false.
     */
    public static boolean hasNoExtensions(String path, String[] filters) {
        return path != null && path.lastIndexOf(FileDialogs.DOT) == -1 &&
                filters != null && filters.length > 0 &&
                filters[0].lastIndexOf(FileDialogs.DOT) == -1;
    }

    public static boolean isSaveDialog(FileDialog d) {
        return (d.getStyle() & SWT.SAVE) != 0;
    }

}
