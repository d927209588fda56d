package t3.utils.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

import t3.utils.shortcuts.ShortcutRegistry;

/**
 * Key bindings of a control: which action a key (with its modifier keys) runs.
 */
public class ContextMenuBuilder {

    /**
     * Bindings are checked in the order added: when two share key and modifiers, the first one
     * with an action wins.
     */
    private final List<Binding> bindings = new ArrayList<>();

    /** A binding for the key pressed without modifier keys. */
    public Binding forKey(int keyCode) {
        return forKey(keyCode, 0);
    }

    /** A binding for the key pressed with exactly the given modifier keys (SWT.MOD1 ...). */
    public Binding forKey(int keyCode, int modifiers) {
        Binding b = new Binding(keyCode, modifiers);
        bindings.add(b);
        return b;
    }

    /** A binding for the key of the command (none when the command has no key). */
    public Binding addItem(MenuItemIds id) {
        int key = ShortcutRegistry.INSTANCE.getKey(id);
        // The stored key holds the modifier bits and the key code together; they are split so that
        // handleKey can compare each. A command without a key gets a binding outside the list,
        // which never runs.
        return key == 0 ? new Binding(0, 0) : forKey(key & ~SWT.MODIFIER_MASK, key & SWT.MODIFIER_MASK);
    }

    /** Same as {@link #addItem(MenuItemIds)}. */
    public Binding forAction(MenuItemIds id) {
        return addItem(id);
    }

    /** Runs the action bound to the key and returns true, or returns false when none is bound. */
    public boolean handleKey(int keyCode, int stateMask) {
        for (Binding b : bindings) {
            // Only modifier bits of the state count, and they must match exactly, so Ctrl+Shift+X
            // does not run a Ctrl+X binding. A binding without an action is skipped.
            if (b.keyCode == keyCode && b.modifiers == (stateMask & org.eclipse.swt.SWT.MODIFIER_MASK) && b.action != null) {
                b.action.run();
                return true;
            }
        }
        return false;
    }

    /** One key and the action it runs. */
    public static final class Binding {
        final int keyCode;
        final int modifiers;
        /**
         * Null until one of the setters below is called; handleKey skips the binding meanwhile.
         */
        Runnable action;

        Binding(int keyCode, int modifiers) {
            this.keyCode = keyCode;
            this.modifiers = modifiers;
        }

        /**
         * The other setters all forward here; the last call wins.
         */
        public ContextMenuBuilder.Binding handle(Runnable action) {
            this.action = action;
            return this;
        }

        public ContextMenuBuilder.Binding setAction(Runnable action) {
            return handle(action);
        }

        public ContextMenuBuilder.Binding run(Runnable action) {
            return handle(action);
        }

        public ContextMenuBuilder.Binding onSelect(Runnable action) {
            return handle(action);
        }
    }
}
