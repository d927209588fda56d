package t3.eldanex.gui;

import org.eclipse.swt.widgets.Display;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;

/**
 * The program's start: creates the application window and runs the SWT event loop until the
 * window is closed.
 * <p>
 * The MongoDB server that new connections point at is a setting: the program argument
 * {@code --mongodb URI} or the system property {@code mongodb.uri}.
 */
public class Main {

    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mongodb")) {
                System.setProperty(AppWindow.MONGODB_URI_PROPERTY, args[i + 1]);
            }
        }
        Display.setAppName("Mongo Desktop");
        Display display = new Display();
        AppWindow window = AppWindow.create(display);
        window.open();
        while (!window.getShellInstance().isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        ConnectionRegistry.getInstance().getOpenConnections().forEach(Connection::close);
        display.dispose();
    }
}
