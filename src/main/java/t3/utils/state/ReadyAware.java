package t3.utils.state;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * A component whose state is saved with the session and that can be rebuilt from it.
 * <p>
 * A component is <em>ready</em> once it is fully built; work handed to {@link #runWhenReady}
 * waits until then. While a saved state is being turned back into components, that state is the
 * <em>current settings</em>: components built on the way look up their own part of it with
 * {@link #find(Class, ParamBundle)} and are rebuilt from it instead of being made fresh.
 */
public interface ReadyAware {

    // ---------------------------------------------------------------------------------------
    // rebuilding from saved state

    /** The state being rebuilt right now, {@code null} outside a rebuild. */
    static SettingsMap getCurrentSettings() {
        Deque<SettingsMap> stack = Support.CURRENT;
        // An empty stack means no rebuild is running; the stack is static and shared by every
        // thread.
        return stack.isEmpty() ? null : stack.peek();
    }

    /** Runs the action with the given state as the current settings. */
    static <T> T withCurrentSettings(SettingsMap settings, java.util.function.Supplier<T> action) {
        // ArrayDeque refuses null, so a null state is pushed as NONE; find then returns null while
        // a rebuild still counts as running.
        Support.CURRENT.push(settings == null ? Support.NONE : settings);
        try {
            return action.get();
        } finally {
            // Popped in finally, so a throwing action cannot leave its state current for later
            // lookups.
            Support.CURRENT.pop();
        }
    }

    /**
     * Looks for the part of the current settings that belongs to a component of the given class
     * (under the name its static {@code getSubordinateStateKey()} returns) and rebuilds the
     * component from it with the given parameters. Returns {@code null} when there is no such
     * part, so the caller builds a fresh component.
     */
    static Object find(Class<?> type, ParamBundle params) {
        SettingsMap current = getCurrentSettings();
        // NONE is a rebuild with no state: the caller builds fresh.
        if (current == null || current == Support.NONE) {
            return null;
        }
        // E.g. a class named QueryTab without getSubordinateStateKey is looked up under
        // "queryTab".
        String key = Support.subordinateKey(type);
        // The part may still be in saved form (plain maps); values that are not maps give null.
        SettingsMap part = SettingsMap.asSettings(current.get(key));
        if (part == null) {
            return null;
        }
        return findContent(type, part, params);
    }

    /**
     * Rebuilds a component of the given class from the state; {@code null} when the state is
     * missing, builds something else, or fails (the failure is logged).
     */
    static Object findContent(Class<?> type, SettingsMap settings, ParamBundle params) {
        if (settings == null) {
            return null;
        }
        // The part is current while its component is built, so nested components find their own
        // parts inside it.
        return withCurrentSettings(settings, () -> {
            try {
                Object built = settings.create(params);
                // A null result fails isInstance and ends as the warning below.
                if (type.isInstance(built)) {
                    ((ReadyAware) built).markReady();
                    return built;
                }
                // A widget of the wrong kind is disposed so it does not stay in its parent.
                if (built instanceof Control && !((Control) built).isDisposed()) {
                    ((Control) built).dispose();
                }
                Logger.warn("Saved state {} did not rebuild a {}", settings.getType(), type.getSimpleName());
            } catch (RuntimeException e) {
                // Only runtime exceptions are caught; Errors pass through.
                Logger.error(e, "Could not rebuild {} from its saved state", type.getSimpleName());
            }
            return null;
        });
    }

    /** {@link #findContent} for the state the registry keeps under the id. */
    static Object createInstance(Class<?> type, String id, ParamBundle params) {
        // A null or unknown id gives null, since findSettings returns null for both.
        return findContent(type, SettingsRegistry.getInstance().findSettings(id), params);
    }

    // ---------------------------------------------------------------------------------------
    // the component's state, under the names implementors use; each falls back to the next

    default SettingsMap getState() {
        // Each default forwards to the next, so overriding any one makes those above it return its
        // result.
        return getSettings();
    }

    default SettingsMap getSettings() {
        return toSettings();
    }

    default SettingsMap toSettings() {
        return toSettingsMap();
    }

    default SettingsMap toSettingsMap() {
        return toState();
    }

    default SettingsMap toState() {
        return describe();
    }

    default SettingsMap describe() {
        return getTab();
    }

    /** The last fallback: a component that overrides none of these has no state to save. */
    default SettingsMap getTab() {
        return null;
    }

    /** The state, registered so that it can be found again by its id. */
    default SettingsMap getPluginInfo() {
        SettingsMap state = getState();
        if (state != null) {
            Support.Readiness readiness = Support.readiness(this);
            // The id is kept per component, so saving again replaces the same registry entry
            // instead of adding one.
            readiness.stateId = SettingsRegistry.getInstance().store(readiness.stateId, state);
        }
        return state;
    }

    default SettingsMap getDescriptor() {
        return getPluginInfo();
    }

    /**
     * The saved form of this component inside its parent's settings: the id of its registered
     * state (no id when it has none).
     */
    default Map<String, Object> serialize(SettingsMap parent) {
        Map<String, Object> result = new LinkedHashMap<>();
        SettingsMap state = getPluginInfo();
        if (state != null) {
            // The parent keeps only the id; save() follows "id" entries from the roots to decide
            // which states to keep.
            result.put("id", state.getId());
        }
        return result;
    }

    /** Saves this component (a window's tab layout) as one of the session's top-level states. */
    default void persistSettings() {
        // Ignored while the registry is frozen; a component whose state is null loses its
        // top-level entry.
        SettingsRegistry.getInstance().persistRoot(this);
    }

    /** Tells the session that this component's state changed, so it is saved again. */
    default void stateChanged() {
        // Listeners run on the calling thread.
        SettingsRegistry.getInstance().fireChanged(this);
    }

    default void updateQueryCode() {
        // Same as stateChanged.
        stateChanged();
    }

    // ---------------------------------------------------------------------------------------
    // readiness

    default void markReady() {
        Support.Readiness readiness = Support.readiness(this);
        // Later calls do nothing, so queued work runs once.
        if (readiness.ready) {
            return;
        }
        // Set before the queue runs, so work that calls runWhenReady runs at once instead of
        // queueing where nothing would run it.
        readiness.ready = true;
        readiness.running = true;
        try {
            while (!readiness.pending.isEmpty()) {
                // Taken off the queue before it runs, so it never runs twice.
                readiness.pending.remove(0).run();
            }
        } finally {
            readiness.running = false;
        }
    }

    default void initState() {
        markReady();
    }

    default void initialize() {
        markReady();
    }

    default void notifyReady() {
        markReady();
    }

    default boolean isReady() {
        // Asking creates the per-component record when there is none.
        return Support.readiness(this).ready;
    }

    /** Whether the work waiting for readiness is being run right now. */
    default boolean isCurrentlyRunning() {
        return Support.readiness(this).running;
    }

    /** Runs the action now when ready, else once {@link #markReady()} is called. */
    default void runWhenReady(Runnable action) {
        Support.Readiness readiness = Support.readiness(this);
        if (readiness.ready) {
            // Runs on the calling thread, right away.
            action.run();
        } else {
            readiness.pending.add(action);
        }
    }

    /** Like {@link #runWhenReady}, running {@code after} right after the action. */
    default void defer(Runnable action, Runnable after) {
        Support.Readiness readiness = Support.readiness(this);
        // after runs only when action returns without throwing.
        Runnable both = () -> {
            action.run();
            after.run();
        };
        if (readiness.ready) {
            both.run();
        } else {
            readiness.pending.add(both);
        }
    }

    /** Called when the component's tab is brought to front: work waiting for it runs now. */
    default void onActivated() {
        // The first activation runs the waiting work; later ones do nothing.
        markReady();
    }

    /** Called when the component is disposed while the program runs on; drops what is kept for it. */
    default void onDisposing() {
        // Drops readiness, waiting work, the state id and registered widgets; the component then
        // counts as not ready.
        Support.forget(this);
    }

    // ---------------------------------------------------------------------------------------
    // widgets saved by name in older state formats

    /** Registers a control whose value older saved states keep under the given name. */
    default void registerWidget(Control control, String key) {
        // A second control under the same key replaces the first.
        Support.readiness(this).widgets.put(key, control);
    }

    /** Gives the registered controls their values from the current settings. */
    default void refreshHintWidgets() {
        SettingsMap current = getCurrentSettings();
        // Outside a rebuild nothing happens; NONE holds no values, so a rebuild without state
        // changes nothing either.
        if (current == null) {
            return;
        }
        Support.readiness(this).widgets.forEach((key, control) -> Support.apply(control, current.get(key)));
    }

    /** What the interface keeps per component; not part of the API. */
    final class Support {
        /**
         * Static and unsynchronized: one rebuild stack for the whole program.
         */
        static final Deque<SettingsMap> CURRENT = new ArrayDeque<>();
        static final SettingsMap NONE = new SettingsMap();
        /**
         * Weak keys: a component no longer referenced loses its record without onDisposing. Lookup
         * uses the component's equals and hashCode.
         */
        private static final Map<ReadyAware, Readiness> STATES = new WeakHashMap<>();

        static final class Readiness {
            boolean ready;
            boolean running;
            String stateId;
            final List<Runnable> pending = new ArrayList<>();
            final Map<String, Control> widgets = new LinkedHashMap<>();
        }

        private Support() {
        }

        /**
         * Synchronized because WeakHashMap is not thread-safe; the returned record itself is used
         * without a lock.
         */
        static synchronized Readiness readiness(ReadyAware component) {
            return STATES.computeIfAbsent(component, c -> new Readiness());
        }

        static synchronized void forget(ReadyAware component) {
            STATES.remove(component);
        }

        /** The name under which a parent's state keeps the part of a component of this class. */
        static String subordinateKey(Class<?> type) {
            try {
                // getDeclaredMethod looks only at the class itself, so a key method declared on a
                // superclass is not found.
                Method method = type.getDeclaredMethod("getSubordinateStateKey");
                if (Modifier.isStatic(method.getModifiers())) {
                    // Lets a private or package-private method be called.
                    method.setAccessible(true);
                    // A result that is not a String throws ClassCastException, caught below, so
                    // the class name is used.
                    return (String) method.invoke(null);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // no key of its own: the class name is used
            }
            // E.g. SqlExportPanel gives "sqlExportPanel".
            String name = type.getSimpleName();
            return Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }

        static void apply(Control control, Object value) {
            // A missing value leaves the control as it is.
            if (value == null || control == null || control.isDisposed()) {
                return;
            }
            if (control instanceof Combo) {
                Combo combo = (Combo) control;
                // A number picks by index (SWT ignores an index out of range); text picks the
                // matching item, or is typed in when none matches.
                if (value instanceof Number) {
                    combo.select(((Number) value).intValue());
                } else if (combo.indexOf(value.toString()) >= 0) {
                    combo.select(combo.indexOf(value.toString()));
                } else {
                    combo.setText(value.toString());
                }
            } else if (control instanceof Text) {
                ((Text) control).setText(value.toString());
            } else if (control instanceof StyledText) {
                ((StyledText) control).setText(value.toString());
            } else if (control instanceof Button && value instanceof Boolean) {
                ((Button) control).setSelection((Boolean) value);
            } else {
                try {
                    // Any other control with a public setText(String) gets the text; others are
                    // left unchanged and logged at debug level.
                    control.getClass().getMethod("setText", String.class).invoke(control, value.toString());
                } catch (ReflectiveOperationException e) {
                    Logger.debug("No way to restore {} into {}", value, control);
                }
            }
        }
    }
}
