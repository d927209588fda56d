package t3.sharing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import t3.sharing.api.SharingApi;
import t3.stubs.SharingStandIn;

/** The team-sharing stand-in for a test, and the widgets of the dialogs the test drives. */
public final class SharingTestSupport {

    private SharingTestSupport() {
    }

    /** The stand-in, with users Bob and Carol known and Alice signed in; the client points at it. */
    public static SharingStandIn start() throws IOException {
        SharingStandIn standIn = SharingStandIn.start(0, "bob@example.com", "Bob");
        standIn.signIn("carol@example.com", "Carol");
        standIn.signIn("alice@example.com", "Alice");
        // This class never clears the property.
        System.setProperty(SharingApi.ADDRESS_PROPERTY, "http://127.0.0.1:" + standIn.getPort());
        return standIn;
    }

    /** The controls of the type below the composite, in tree order. */
    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        // Depth first: a matching composite is listed before its own children.
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    /** Presses the button with the text (mnemonics left out). */
    public static void press(Composite parent, String text) {
        // Ampersands are removed so "&OK" matches "OK". Only the first match is pressed, and a
        // missing button fails the test.
        Button button = find(parent, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
        // A sent Selection event does not change a radio button's state, so it is set first.
        if ((button.getStyle() & SWT.RADIO) != 0) {
            button.setSelection(true);
        }
        select(button);
    }

    public static void select(Widget widget) {
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the action on the first shell that holds a control of the type, once one is open. */
    public static void whenOpen(Class<? extends Control> type, Consumer<Shell> action) {
        whenOpen(shell -> !find(shell, type).isEmpty(), action);
    }

    /** Runs the action on the first shell that passes the test, once one is open. */
    public static void whenOpen(Predicate<Shell> test, Consumer<Shell> action) {
        Display display = Display.getDefault();
        // An anonymous class rather than a lambda, so the runnable can reschedule itself through
        // this.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // Disposal is checked first, because calling isVisible on a disposed shell
                    // throws.
                    if (!shell.isDisposed() && shell.isVisible() && test.test(shell)) {
                        action.accept(shell);
                        return;
                    }
                }
                // Polls every 100 ms with no time limit; the action runs at most once.
                display.timerExec(100, this);
            }
        });
    }

    /** Runs the event loop until the condition holds (at most ten seconds). */
    public static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                // Wakes the sleep so the condition is checked again within 20 ms.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
