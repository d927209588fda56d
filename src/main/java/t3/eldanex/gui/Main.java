package t3.eldanex.gui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.wizard.ActivationWizard;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;

/**
 * The program's start: reads the licence state from the local store; without a licence, or with
 * the end user licence agreement not accepted, runs the activation wizard first, and ends the
 * program unless it is finished. Then creates the application window and runs the SWT event loop
 * until the window is closed.
 * <p>
 * The MongoDB server that new connections point at is a setting: the program argument
 * {@code --mongodb URI} or the system property {@code mongodb.uri}.
 */
public class Main {

    public static void main(String[] args) {
        // i + 1 < length ignores a final "--mongodb" that has no value; when the option is given
        // twice, the last value wins.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mongodb")) {
                System.setProperty(AppWindow.MONGODB_URI_PROPERTY, args[i + 1]);
            }
        }
        Display.setAppName("Mongo Desktop");
        Display display = new Display();
        ActivationWizard wizard = new ActivationWizard();
        // A wizard that is cancelled or closed ends the program before any window is made, and the
        // display is still disposed.
        if (wizard.isNeeded() && new WizardDialog(null, wizard).open() != Window.OK) {
            display.dispose();
            return;
        }
        AppWindow window = AppWindow.create(display);
        window.open();
        while (!window.getShellInstance().isDisposed()) {
            // Sleeps only when no event is waiting, so the loop does not spin.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Open connections are closed once the window is gone, before the display.
        ConnectionRegistry.getInstance().getOpenConnections().forEach(Connection::close);
        display.dispose();
    }
}
