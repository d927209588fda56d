package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/** Modal message boxes: information, warnings, errors and questions. */
public final class MessageBoxes {

    /**
     * No instances; every member is static.
     */
    private MessageBoxes() {
    }

    public static void showInfo(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void show(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    public static void showMessage(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    /** An information box, shown later on the UI thread when {@code async} is set. */
    public static void showMessage(Shell shell, String title, String message, boolean async) {
        later(async, () -> showInfo(shell, title, message));
    }

    public static void showMessage(Shell shell, String title, String message, Throwable cause) {
        showError(shell, title, message, cause);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    /** An error whose message is followed by the cause's own message. */
    public static void showError(Shell shell, String title, String message, Throwable cause) {
        Logger.error(cause, message);
        // The cause is logged before the box opens, because the box blocks until it is closed. A
        // blank line separates the message from the cause's text.
        showError(shell, title, message + "\n\n" + describe(cause));
    }

    /** An error box, shown later on the UI thread when {@code async} is set. */
    public static void showError(Shell shell, String title, String message, boolean async) {
        later(async, () -> showError(shell, title, message));
    }

    /**
     * With async, the box opens on a later turn of the default display's event loop and this call
     * returns at once. Without it, the box opens here and the call waits until it is closed.
     */
    private static void later(boolean async, Runnable box) {
        if (async) {
            Display.getDefault().asyncExec(box);
        } else {
            box.run();
        }
    }

    public static void showError(Shell shell, String title, Throwable cause) {
        Logger.error(cause, title);
        showError(shell, title, describe(cause));
    }

    /** The failure a future hands on untyped. */
    public static void showError(Shell shell, String title, Object failure) {
        // A null or non-throwable failure is shown by its String.valueOf text, which is "null" for
        // null.
        if (failure instanceof Throwable) {
            showError(shell, title, (Throwable) failure);
        } else {
            showError(shell, title, String.valueOf(failure));
        }
    }

    public static void showException(Shell shell, String title, Throwable cause) {
        showError(shell, title, cause);
    }

    public static void showException(Shell shell, String title, String message, Throwable cause) {
        showError(shell, title, message, cause);
    }

    /** Asks a yes/no question; true for yes. */
    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    /** Asks a question with the given confirming button and Cancel; true for the first. */
    public static boolean confirm(Shell shell, String title, String message, String confirmLabel) {
        // Cancel is at index 1, so any answer but the first button gives false, including closing
        // the box.
        return choose(shell, title, message, MessageDialog.QUESTION,
                new String[]{confirmLabel, IDialogConstants.CANCEL_LABEL}, 0) == 0;
    }

    public static boolean showConfirm(Shell shell, String title, String message, String confirmLabel) {
        return confirm(shell, title, message, confirmLabel);
    }

    /** Asks an OK/Cancel question; true for OK. */
    public static boolean showConfirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    /**
     * Shows a message with the given buttons and returns the index of the one pressed, or -1
     * when the box was closed otherwise.
     */
    public static int choose(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        // No image is passed, so the kind alone picks the icon.
        MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons);
        return dialog.open();
    }

    /** Asks the user to choose one of the items of a list; returns its index, or -1 when cancelled. */
    public static int chooseItem(Shell shell, String title, List<String> items) {
        // A one-element array, so the anonymous dialog can set the answer this method returns. It
        // stays -1 on Cancel or close, since only okPressed writes it.
        int[] chosen = { -1 };
        new Dialog(shell) {
            private org.eclipse.swt.widgets.List list;

            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText(title);
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
                list.setLayoutData(new GridData(320, 240));
                items.forEach(list::add);
                // A double-click or Enter on an item acts as OK.
                list.addListener(SWT.DefaultSelection, e -> okPressed());
                return area;
            }

            @Override
            protected void okPressed() {
                // getSelectionIndex gives -1 when nothing is selected, so OK without a choice also
                // returns -1.
                chosen[0] = list.getSelectionIndex();
                super.okPressed();
            }
        }.open();
        return chosen[0];
    }

    /**
     * A box whose message area is built by {@code content}; {@code swtIcon} is one of SWT's
     * ICON_ constants. Returns the index of the button pressed, or -1.
     */
    public static int showCustom(Shell shell, String title, Function<Composite, Control> content, int swtIcon,
            String[] buttons, int defaultIndex) {
        // No message is passed, so the content function supplies all of the box's text.
        MessageDialog dialog = new MessageDialog(shell, title, null, null, kindOf(swtIcon), defaultIndex, buttons) {
            @Override
            protected Control createCustomArea(Composite parent) {
                return content.apply(parent);
            }
        };
        return dialog.open();
    }

    /**
     * Maps an SWT icon constant to a MessageDialog kind. Any other value, including 0, gives NONE,
     * which shows no icon.
     */
    static int kindOf(int swtIcon) {
        switch (swtIcon) {
            case SWT.ICON_ERROR:
                return MessageDialog.ERROR;
            case SWT.ICON_WARNING:
                return MessageDialog.WARNING;
            case SWT.ICON_QUESTION:
                return MessageDialog.QUESTION;
            case SWT.ICON_INFORMATION:
                return MessageDialog.INFORMATION;
            default:
                return MessageDialog.NONE;
        }
    }

    /**
     * Like {@link #choose}, with a "Do not show this again" toggle; once ticked for the key, later
     * calls return the remembered answer without asking.
     */
    public static int askWithToggle(Shell shell, String title, String message, int kind, String key, String[] buttons,
            int defaultIndex, int cancelIndex) {
        // A ticked answer is returned before any dialog opens. It lasts as long as the class stays
        // loaded and is never written elsewhere.
        Integer remembered = TOGGLES.get(key);
        if (remembered != null) {
            return remembered;
        }
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind,
                toButtonMap(buttons), defaultIndex, "Do not show this again", false);
        int code = dialog.open();
        // Each button's id is INTERNAL_ID plus its index, so the third button gives INTERNAL_ID +
        // 2 and hence 2. Any lower code, such as closing the box, counts as the cancel index.
        int index = code >= IDialogConstants.INTERNAL_ID ? code - IDialogConstants.INTERNAL_ID : cancelIndex;
        // A cancel is never remembered, so ticking the box and then cancelling asks again next
        // time.
        if (dialog.getToggleState() && index != cancelIndex) {
            TOGGLES.put(key, index);
        }
        return index;
    }

    private static final java.util.Map<String, Integer> TOGGLES = new java.util.concurrent.ConcurrentHashMap<>();

    private static java.util.LinkedHashMap<String, Integer> toButtonMap(String[] buttons) {
        // Insertion order is the order of the buttons in the bar. A repeated label keeps its first
        // place but takes the later index's id.
        java.util.LinkedHashMap<String, Integer> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < buttons.length; i++) {
            map.put(buttons[i], IDialogConstants.INTERNAL_ID + i);
        }
        return map;
    }

    /**
     * Returns empty text for a null cause and the message when it has visible text. Otherwise it
     * returns the whole stack trace, which names the exception type.
     */
    static String describe(Throwable cause) {
        if (cause == null) {
            return "";
        }
        String message = cause.getMessage();
        if (message != null && !message.isBlank()) {
            return message;
        }
        StringWriter out = new StringWriter();
        cause.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
