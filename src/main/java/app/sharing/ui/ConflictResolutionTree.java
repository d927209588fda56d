/*
 * Shows copy conflicts in a two-column editable tree and records one ConflictResolution per item,
 * keyed by the resource's UUID string. The constructor hands the EditableTreePanel base a
 * ConflictTreeContentProvider built from the (source, existing) pairs, and the overridden hooks
 * supply the tree provider and column editor, which both receive this panel.
 * ResolveCopyConflictDialog reads the recorded choices through getResolutions when OK is pressed.
 */
package app.sharing.ui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import t3.sharing.ui.model.SharedResource;
import t3.utils.widgets.ColumnEditor;
import t3.utils.widgets.EditableTreePanel;
import t3.utils.widgets.TreeProvider;

/**
 * Tree widget for displaying and resolving copy conflicts.
 */
public class ConflictResolutionTree extends EditableTreePanel {

    
    /**
     * Synchronized and insertion-ordered; getResolutions hands out this same map, so callers see
     * every later edit.
     */
    protected final Map<String, ConflictResolution> resolutionsByItemId = Collections.synchronizedMap(new LinkedHashMap<>());
    
    /**
     * Constructor.
     * 
     * @param parent      the parent composite
     * @param conflicts   the list of conflicts to display
     */
    public ConflictResolutionTree(Composite parent, List<Pair<SharedResource, SharedResource>> conflicts) {
        super(parent, new ConflictTreeContentProvider(conflicts));
        
        
    }
    
    @Override
    protected TreeProvider createContentProvider() {
        return new ConflictTreeProvider(this);
    }
    
    @Override
    protected ColumnEditor createColumnEditor(TreeViewer viewer) {
        return new ConflictResolutionEditor(this, viewer);
    }
    
    @Override
    protected int getColumnCount() {
        return 2;
    }

    public Map<String, ConflictResolution> getResolutions() {
        return resolutionsByItemId;
    }

    /**
     * Recorded items return their stored choice and unrecorded shared resources fall back to
     * KEEP_EXISTING, the same default the dialog's okPressed applies; anything that is not a
     * SharedResource yields CANCEL.
     */
    final ConflictResolution getResolutionFor(Object item) {
        if (item instanceof SharedResource) {
            SharedResource resource = (SharedResource) item;
            // Field initializers run only after the super constructor returns, so a call made
            // while the base panel is still being built would find the map null.
            if (resolutionsByItemId != null)
                return resolutionsByItemId.getOrDefault(resource.getUuid(), ConflictResolution.KEEP_EXISTING);            
        }

        return ConflictResolution.CANCEL;
    }
}
