package t3.utils.shortcuts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import t3.utils.actions.MenuItemIds;

/**
 * The program's keyboard shortcuts: each command has a key, and code binds actions to the command
 * that run when the key is pressed while their condition holds.
 */
public final class ShortcutRegistry {

    public static final ShortcutRegistry INSTANCE = new ShortcutRegistry();

    private final ShortcutTable table = new ShortcutTable();
    /**
     * EnumMap, so onKey checks the commands in MenuItemIds order.
     */
    private final Map<MenuItemIds, Integer> keys = new EnumMap<>(MenuItemIds.class);
    private Display filteredDisplay;

    private ShortcutRegistry() {
        // SWT.ESC and SWT.DEL are chars and are widened to int for the map.
        keys.put(MenuItemIds.SESSION_RESTORE_CANCEL, (int) SWT.ESC);
        keys.put(MenuItemIds.GENERAL_REMOVE_ITEM, (int) SWT.DEL);
        keys.put(MenuItemIds.AGGREGATION_RUN_PIPELINE, SWT.F6);
        keys.put(MenuItemIds.AGGREGATION_SHOW_INPUT_TO_STAGE, SWT.F7);
        keys.put(MenuItemIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE, SWT.F8);
        keys.put(MenuItemIds.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR, SWT.MOD1 | SWT.F7);
        keys.put(MenuItemIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR, SWT.MOD1 | SWT.F8);
        // Lower-case 'n': SWT gives letters as lower-case key codes even when Shift is held.
        keys.put(MenuItemIds.AGGREGATION_ADD_NEW_STAGE, SWT.MOD1 | SWT.MOD2 | 'n');
        keys.put(MenuItemIds.AGGREGATION_MOVE_STAGE_UP, SWT.MOD1 | SWT.MOD2 | SWT.ARROW_UP);
        keys.put(MenuItemIds.AGGREGATION_MOVE_STAGE_DOWN, SWT.MOD1 | SWT.MOD2 | SWT.ARROW_DOWN);
        keys.put(MenuItemIds.FIND_REPLACE_OPEN_FIND, SWT.MOD1 | 'f');
        keys.put(MenuItemIds.GENERAL_SELECT_ALL, SWT.MOD1 | 'a');
        keys.put(MenuItemIds.CONNECTION_TREE_REFRESH_ALL, SWT.F5);
        keys.put(MenuItemIds.EXPORT_TICK_FIELDS, SWT.MOD1 | 't');
        keys.put(MenuItemIds.EXPORT_UNTICK_FIELDS, SWT.MOD1 | SWT.MOD2 | 't');
        keys.put(MenuItemIds.EXPORT_MOVE_UP, SWT.MOD1 | SWT.ARROW_UP);
        keys.put(MenuItemIds.EXPORT_MOVE_DOWN, SWT.MOD1 | SWT.ARROW_DOWN);
    }

    public ShortcutTable getShortcutTable() {
        // The filter comes into being only when some code asks for the table on a UI thread.
        installFilter();
        return table;
    }

    /** The key (with modifiers) of the command, 0 when it has none. */
    public int getKey(MenuItemIds id) {
        return keys.getOrDefault(id, 0);
    }

    private void installFilter() {
        Display display = Display.getCurrent();
        // getCurrent is null off the UI thread; the same display already has the filter.
        if (display == null || display == filteredDisplay) {
            return;
        }
        filteredDisplay = display;
        // A display filter sees each KeyDown before any widget does.
        display.addFilter(SWT.KeyDown, this::onKey);
    }

    private void onKey(Event event) {
        // Only modifier bits are kept from the state, so mouse-button state cannot spoil the
        // match, e.g. Ctrl+F pressed gives 'f' | MOD1 where MOD1 is Ctrl.
        int pressed = event.keyCode | (event.stateMask & SWT.MODIFIER_MASK);
        keys.forEach((id, key) -> {
            // Once an action stops the key, commands with the same key later in the map are not
            // run. A command with no bindings lets the key pass.
            if (key == pressed && event.doit && !table.run(id)) {
                event.doit = false;
            }
        });
    }

    /** The actions bound to the commands. */
    public static final class ShortcutTable {
        private final Map<MenuItemIds, List<Binding>> bindings = new EnumMap<>(MenuItemIds.class);

        public Binding forKey(MenuItemIds id) {
            Binding binding = new Binding();
            // A command may hold many bindings; all of them stay bound.
            bindings.computeIfAbsent(id, k -> new ArrayList<>()).add(binding);
            return binding;
        }

        /**
         * Runs the bound actions whose condition holds; false when one of them asks to stop the
         * key from going further.
         */
        boolean run(MenuItemIds id) {
            boolean pass = true;
            // Iterates over a copy, so an action that adds bindings does not disturb the loop.
            for (Binding binding : new ArrayList<>(bindings.getOrDefault(id, List.of()))) {
                // A binding with no then() never runs; the condition is checked first.
                if (binding.action != null && binding.condition.getAsBoolean()) {
                    // &= does not short-circuit, so each action whose condition holds runs even
                    // after another has stopped the key.
                    pass &= binding.action.getAsBoolean();
                }
            }
            return pass;
        }
    }

    /** One action bound to a command, with the condition under which it runs. */
    public static final class Binding {
        /**
         * With no when(), the action always runs.
         */
        private BooleanSupplier condition = () -> true;
        private BooleanSupplier action;

        public Binding when(BooleanSupplier condition) {
            this.condition = condition;
            return this;
        }

        /** The action returns whether the key goes on to other handlers. */
        public Binding then(BooleanSupplier action) {
            this.action = action;
            return this;
        }
    }
}
