/*
 * Builds the report text inside a task given to BackgroundTasks, writes it to a time-stamped file
 * under the data folder, and waits for that task before showing the message and opening the
 * folder. Because of that wait, the message and the folder appear only once the file exists, and a
 * failure inside the task reaches the caller.
 */
package t3.utils.gui.dialogs.support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppDataDirectory;
import app.utils.BackgroundTasks;
import app.utils.BundleInfo;
import t3.common.license.connectivity.ConnectivityChecker;
import t3.common.services.license.LicenseServerClient;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.settings.proxy.ProxySettings;

/**
 * Writes a report for technical support into the data folder: the program and system, the licence
 * in use, the proxy settings and the result of a connectivity check of the licence server, and the
 * given error if any. Then tells the user where it is and opens its folder.
 */
public final class ReportGenerator {

    private ReportGenerator() {
    }

    /**
     * Blocks the calling thread until the task has finished; a failed write surfaces as
     * ExecutionException from get().
     */
    public static Path generate(Shell shell, Throwable error)
            throws MalformedURLException, ExecutionException, InterruptedException {
        // The name carries the local time to the second, so two reports made in the same second
        // share one file, and Files.writeString replaces the earlier content.
        Path file = AppDataDirectory.resolve("support-report-"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".txt");
        BackgroundTasks.submit(() -> {
            StringBuilder report = new StringBuilder();
            report.append("Product: ").append(BundleInfo.getProductName()).append('\n');
            report.append("Java: ").append(System.getProperty("java.version")).append('\n');
            report.append("System: ").append(System.getProperty("os.name")).append(' ')
                    .append(System.getProperty("os.version")).append('\n');
            report.append("License: ").append(BundleInfo.getCurrentLicense()).append('\n');
            report.append("License server: ").append(LicenseServerClient.getAddress()).append('\n');
            report.append("Service proxy: ").append(ProxySettings.getInstance().getServiceProxy()).append('\n');
            String check;
            try {
                // A failed check is written into the report instead of stopping it; only
                // IOException is caught, and only its message is kept.
                new ConnectivityChecker().checkConnectivity(10000);
                check = "reachable";
            } catch (IOException e) {
                check = "failed: " + e.getMessage();
            }
            report.append("Connectivity check: ").append(check).append('\n');
            // With a null error the line is left out.
            if (error != null) {
                report.append("Error: ").append(error).append('\n');
            }
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, report);
            } catch (IOException e) {
                // Rethrown unchecked so it can leave the task; the caller receives it through
                // get().
                throw new UncheckedIOException(e);
            }
            return file;
        }, "Support report").get();
        MessageBoxes.showInfo(shell, "Report generated", "The report was saved to " + file
                + ". Please attach it to your support request.");
        // The folder's URI is turned into a URL string for launching; toURL is the call that can
        // throw MalformedURLException.
        Program.launch(file.getParent().toUri().toURL().toString());
        return file;
    }
}
