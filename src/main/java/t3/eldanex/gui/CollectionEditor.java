/*
 * Builds collection tabs in two ways: create puts a new editor into a given tab item and runs its
 * first query, and restore rebuilds one from a saved State whose connection is looked up by id.
 * getState writes the database, collection and query fields into a State, along with the hint
 * panel, query builder and AI helper states under their own keys. State.create hands that map back
 * to restore, so the query keys written in getState and read in restore must match.
 */
package t3.eldanex.gui;

import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aihelper.ui.AiHelpComposite;
import t3.eldanex.gui.fieldtree.PopupOwner;
import t3.eldanex.gui.query.AddQueryDialog;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.eldanex.mongodb.querybuilder.QueryBuilder;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.bookmarks.model.saved.editor.QueryEditor;
import t3.utils.connman.Connection;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;

/**
 * A collection tab: runs finds on one collection and shows their documents. Its query, hint and
 * layout are saved with the session, and the tab is opened again from them on the next start.
 */
public class CollectionEditor extends ResultsView {

    CollectionEditor(Composite parent, Connection connection, String databaseName, String collectionName) {
        super(parent, connection, databaseName, collectionName);
        // With a connection named local, database shop and collection orders, this gives
        // "shop.orders (local)"; without a connection it gives only "shop.orders".
        setTooltip(databaseName + "." + collectionName + (connection == null ? "" : " (" + connection.getName() + ")"));
    }

    /**
     * Opens the collection in the tab item and runs the query of an empty filter.
     */
    public static CollectionEditor create(Composite folder, AppWindow window, Connection connection, ManagedTabItem item,
            String collectionName, String databaseName) {
        CollectionEditor editor = new CollectionEditor(folder, connection, databaseName, collectionName);
        item.setControl(editor);
        item.setText(collectionName);
        item.setToolTipText(editor.getTooltip());
        editor.markReady();
        editor.runQuery();
        return editor;
    }

    /** Rebuilds a saved tab; its connection is opened again, and a missing one fails. */
    static CollectionEditor restore(State state, ParamBundle params) {
        Object id = state.get("connectionId");
        // The id is stored as a string, so a value that is not a UUID makes UUID.fromString throw.
        // A missing id leaves the connection null and ends in the exception below.
        Connection connection = id == null ? null
                : AppWindow.getInstance().getConnectionStore().findConnection(UUID.fromString((String) id), true);
        if (connection == null) {
            throw new IllegalStateException("The connection of the tab is no longer available");
        }
        CollectionEditor editor = new CollectionEditor((Composite) params.get("parent"), connection,
                (String) state.get("databaseName"), (String) state.get("collectionName"));
        // Reads back the query keys that getState writes, as String and Integer values.
        editor.queryPanel.setQuery((String) state.get("filter"), (String) state.get("projection"), (String) state.get("sort"),
                (Integer) state.get("skip"), (Integer) state.get("limit"));
        // The tab item is optional in the params; without one, the tooltip is simply not set.
        Object item = params.get("tabItem");
        if (item instanceof ManagedTabItem) {
            ((ManagedTabItem) item).setToolTipText(editor.getTooltip());
        }
        editor.runQuery();
        return editor;
    }

    @Override
    public void saveQuery() {
        Shell shell = getShell();
        String current;
        // Text that cannot be built is proposed as null, so the dialog still opens.
        try {
            current = toSavedText();
        } catch (RuntimeException e) {
            current = null;
        }
        QueryEditor.propose(current, new PopupOwner(getConnection().getId(), getConnectionName(), databaseName, collectionName));
        AddQueryDialog dialog = new AddQueryDialog(shell, SavedQueries.getRepository().getRoot());
        // Cancel or an empty result logs nothing.
        if (dialog.open() == Window.OK && dialog.getResult() != null) {
            Logger.info("Query {} saved", dialog.getResult().getName());
        }
    }

    /** The tab's collection, query, hint, query builder and AI helper. */
    @Override
    public SettingsMap getState() {
        State state = new State();
        // The fixed keys are put after saveState, so they replace any entry of the same name that
        // it wrote.
        saveState(state);
        state.put("databaseName", databaseName);
        state.put("collectionName", collectionName);
        state.put("filter", queryPanel.getFilter());
        state.put("projection", queryPanel.getProjection());
        state.put("sort", queryPanel.getSort());
        state.put("skip", queryPanel.getSkip());
        state.put("limit", queryPanel.getLimit());
        state.put(IndexHintComposite.getSubordinateStateKey(), hintPanel.getState());
        state.put(QueryBuilder.getSubordinateStateKey(), queryBuilder.getState());
        state.put(AiHelpComposite.getSubordinateStateKey(), aiHelper.getState());
        return state;
    }

    /** The saved state of a collection tab. */
    @SuppressWarnings("serial")
    public static class State extends SettingsMap {

        public State() {
        }

        public State(java.util.Map<String, Object> saved) {
            super(saved);
        }

        @Override
        public String getType() {
            return "CollectionEditor";
        }

        @Override
        public CollectionEditor create(ParamBundle params) {
            // As a result, a saved tab whose connection is gone fails to restore with an
            // IllegalStateException.
            return restore(this, params);
        }
    }
}
