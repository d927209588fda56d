package t3.utils.viewers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.fieldtree.CheckState;

/**
 * The content of a check box tree together with the check states of its elements: the user's
 * clicks and {@link #setState} change them, and {@link #stateChanged} lets the tree follow.
 */
public abstract class ContentProvider implements ITreeContentProvider, ICheckStateProvider, ICheckStateListener {

    /**
     * Keeps insertion order; setting an element again keeps its first place, so re-checked
     * elements report at their first position.
     */
    private final Map<Object, CheckState> states = new LinkedHashMap<>();

    public void setState(Object element, CheckState state) {
        states.put(element, state);
        stateChanged(element);
    }

    public CheckState getState(Object element) {
        // Elements never set count as unchecked.
        return states.getOrDefault(element, CheckState.UNCHECKED);
    }

    /** The checked elements, in the order they were checked. */
    public List<Object> getCheckedElements() {
        List<Object> checked = new ArrayList<>();
        states.forEach((element, state) -> {
            if (state == CheckState.CHECKED) {
                checked.add(element);
            }
        });
        return checked;
    }

    /** Called after an element's state changed. */
    protected abstract void stateChanged(Object element);

    @Override
    public boolean isChecked(Object element) {
        // Partly checked counts as checked, so the box shows ticked and grayed.
        return getState(element) != CheckState.UNCHECKED;
    }

    @Override
    public boolean isGrayed(Object element) {
        return getState(element) == CheckState.PARTIALLY_CHECKED;
    }

    @Override
    public void checkStateChanged(CheckStateChangedEvent event) {
        // A click always sets CHECKED or UNCHECKED, never PARTIALLY_CHECKED.
        setState(event.getElement(), event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED);
    }

    @Override
    public Object getParent(Object element) {
        // Parents are not tracked; JFace gets null.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Lists all the children just to test for any.
        return getChildren(element).length > 0;
    }
}
