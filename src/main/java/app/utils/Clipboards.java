package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * The system clipboard; call on the UI thread.
 */
public final class Clipboards {

	private Clipboards() {
	}

	public static void copyText(String text) {
		// Null or empty text leaves the clipboard as it was.
		if (text == null || text.isEmpty())
			return;
		// Display.getCurrent is null off the UI thread, so this must run there.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			// Each call makes and frees its own Clipboard, so no native handle is kept.
			clipboard.dispose();
		}
	}

	/** The clipboard's content of the given kind, or null when it holds none. */
	public static Object getContents(Transfer transfer) {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			return clipboard.getContents(transfer);
		} finally {
			clipboard.dispose();
		}
	}
}
