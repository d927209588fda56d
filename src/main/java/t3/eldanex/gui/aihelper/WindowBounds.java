package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

import t3.utils.settings.Preference;

/** Where and how large the AI helper's own window is, and whether its input may be changed. */
public final class WindowBounds {

    private WindowBounds() {
    }

    /** The saved width and height of the window, the given ones while none are saved. */
    public static int[] getSize(Preference settings, int width, int height) {
        // Index 0 is the width and index 1 the height.
        return new int[] {settings.getInt("width", width), settings.getInt("height", height)};
    }

    public static void saveSize(Preference settings, Point size) {
        // Stored under the same keys that getSize reads.
        settings.setInt("width", size.x);
        settings.setInt("height", size.y);
    }

    /** The bounds of the monitor that shows the point; the primary monitor's when none does. */
    public static Rectangle getMonitorBounds(Display display, Point point) {
        // When monitors overlap, the first whose bounds hold the point wins.
        for (Monitor monitor : display.getMonitors()) {
            if (monitor.getBounds().contains(point)) {
                return monitor.getBounds();
            }
        }
        // A point outside every monitor falls back to the primary monitor.
        return display.getPrimaryMonitor().getBounds();
    }

    /** Whether questions may be typed: while the AI helper is turned on. */
    public static boolean isEditable() {
        // Follows the settings at each call; there is no separate switch for the window.
        return AiHelperState.isAvailable();
    }
}
