package t3.eldanex.gui.fieldtree;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.widgets.WidgetUtils;

/**
 * Manages the logic of setting the checked state of tree nodes.
 */
public class CheckedStateManager {
    /**
     * Keys must match the element objects the viewer uses, because the same key is used to find
     * tree items and to call setChecked and setGrayed.
     */
    private final CheckboxTreeViewer viewer;
    private final Consumer listener;
    /**
     * Insertion order is kept, so refreshAll revisits keys in the order they were first recorded.
     */
    private final Map states = new LinkedHashMap();
    public CheckedStateManager(CheckboxTreeViewer viewer) {
        // A listener that does nothing, so fireChanged never has to test for null.
        this(viewer, new Consumer() {public void accept(Object o) {}});
    }
    public CheckedStateManager(CheckboxTreeViewer viewer, Consumer listener) {
        this.listener = listener;
        this.viewer = viewer;
    }
    /**
     * Only stores the state, without touching the viewer or notifying the listener, so callers can
     * batch several records before one fireChanged.
     */
    public CheckState recordState(Object key, boolean checked) {
        CheckState state = checked ? CheckState.CHECKED : CheckState.UNCHECKED;
        this.states.put(key, state);
        return state;
    }
    public void fireChanged() {
        // The listener receives the live map, not a copy.
        this.listener.accept(this.states);
    }
    /**
     * Marks the node associated with key as checked or unchecked.  If unchecked, it automatically
     * unchecks the entire subtree beneath it. If checked, it automatically checks all its child
     * leaves. If all of a target node's descendants are checked then the target node is considered
     * "CHECKED". If some are checked, then it is considered "PARTIALLY_CHECKED".
     *
     * @param key     The key used to identify the tree item in the stored map.
     * @param checked The new state.
     */
    public void setChecked(Object key, boolean checked) {
        applyState(key, recordState(key, checked));
    }
    /**
     * @param key   The key used to identify the tree item in the stored map.
     * @param state The new state.
     *
     * @see #setChecked(Object, boolean)
     */
    public void applyState(Object key, CheckState state) {
        // testFindItem returns null when the viewer has not created an item for the key, for
        // example under a collapsed node that was never expanded.
        TreeItem target = (TreeItem) this.viewer.testFindItem(key);
        if(WidgetUtils.isDisposedOrNull(target)) return;
        // PARTIALLY_CHECKED counts as unchecked here, so applying a partial state unchecks the
        // whole subtree in the viewer.
        boolean checked = state.equals(CheckState.CHECKED);
        this.viewer.setSubtreeChecked(key, checked);
        // First pass pushes the new state down to every created descendant, depth first.
        Stack itemsToCheck = new Stack();
        itemsToCheck.add(target);
        while(!itemsToCheck.isEmpty()) {
            TreeItem item = (TreeItem) itemsToCheck.pop();
            if(WidgetUtils.isDisposedOrNull(item)) continue;
            
            List moreItems = List.of(item.getItems());
            if(!moreItems.isEmpty()) itemsToCheck.addAll(moreItems);
            
            // replace only updates keys already in the map, so descendants that were never
            // recorded stay absent and later count as unchecked for their parent.
            this.states.replace(item.getData(), state);
        }
        // Second pass walks up from the parent to the root, recomputing each ancestor from its
        // children. A null parent, meaning target is a root, is skipped by the disposed-or-null
        // check.
        itemsToCheck.push(target.getParentItem());
        while(!itemsToCheck.isEmpty()) {
            TreeItem item = (TreeItem) itemsToCheck.pop();
            if(WidgetUtils.isDisposedOrNull(item)) continue;
            
            // A child with no recorded state counts as neither checked nor partial.
            int numFullyChecked = 0, numPartiallyChecked = 0;
            for(TreeItem child : item.getItems()) {
                CheckState childState = (CheckState) this.states.get(child.getData());
                if(childState == CheckState.CHECKED) {
                    numFullyChecked++;
                } else if(childState == CheckState.PARTIALLY_CHECKED) {
                    numPartiallyChecked++;
                }
            }
            Object itemKey = item.getData();
            // For example, 0 full and 0 partial children gives UNCHECKED. A parent with no items
            // also ends up here.
            if(numFullyChecked + numPartiallyChecked == 0) {
                this.viewer.setChecked(itemKey, false);
                this.viewer.setGrayed(itemKey, false);
                this.states.replace(itemKey, CheckState.UNCHECKED);
            } else if(numFullyChecked == item.getItems().length && numPartiallyChecked == 0) {
                this.viewer.setChecked(itemKey, true);
                this.viewer.setGrayed(itemKey, false);
                this.states.replace(itemKey, CheckState.CHECKED);
            } else {
                // A partial node is shown as checked and grayed, which is the usual checkbox-tree
                // tri-state.
                this.viewer.setChecked(itemKey, true);
                this.viewer.setGrayed(itemKey, true);
                this.states.replace(itemKey, CheckState.PARTIALLY_CHECKED);
            }
            // Stops at a root, so each ancestor is visited exactly once.
            if(item.getParentItem() != null) itemsToCheck.push(item.getParentItem());
        }
        this.viewer.getTree().redraw();
        fireChanged();
    }
    public void refreshAll() {
        // Re-applies the stored states to the viewer, for example after items have been recreated.
        for(Object key : this.states.keySet()) refreshItem(key);
    }
    public void refreshItem(Object key) {
        // A key that is not in the map yields null, and switching on null throws
        // NullPointerException.
        CheckState state = (CheckState) this.states.get(key);
        switch(state) {
            case CHECKED:
                this.viewer.setChecked(key, true);
                this.viewer.setGrayed(key, false);
                break;
            case PARTIALLY_CHECKED:
                this.viewer.setChecked(key, true);
                this.viewer.setGrayed(key, true);
                break;
            case UNCHECKED:
                this.viewer.setChecked(key, false);
                this.viewer.setGrayed(key, false);
                break;
        }
    }
}
