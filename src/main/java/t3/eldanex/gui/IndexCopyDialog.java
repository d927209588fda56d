/*
 * Shows the given index documents as a checked list, all checked at first, with editable combos
 * for a target database and collection on the same connection. Each change to the database text
 * reloads the collection combo from the connection. On OK the checked indexes and the trimmed
 * target names are stored for the caller to read through the getters. OK leaves the dialog open
 * until at least one index is checked and both target names are non-blank.
 */
package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Chooses indexes of a collection and the collection (of the same connection) to copy them to.
 */
class IndexCopyDialog extends BaseDialog {

    private final Connection connection;
    private final List<Document> indexes;
    private Table indexTable;
    private Combo databaseCombo;
    private Combo collectionCombo;
    /**
     * Stays empty until an accepted OK, so a caller that reads it after cancel gets an empty list
     * rather than null.
     */
    private List<Document> chosen = List.of();
    /**
     * Starts as the source database name and is preselected in the database combo. Any OK press
     * overwrites it with the trimmed combo text, even when OK is then refused.
     */
    private String targetDatabase;
    private String targetCollection;

    IndexCopyDialog(Shell shell, Connection connection, List<Document> indexes, String databaseName) {
        super(shell, "IndexCopyDialog", true);
        this.connection = connection;
        this.indexes = indexes;
        this.targetDatabase = databaseName;
        setTitle("Copy Indexes");
        setDefaultSize(460, 380);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Label label = new Label(area, SWT.NONE);
        label.setText("Indexes to copy:");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        indexTable = new Table(area, SWT.BORDER | SWT.CHECK);
        indexTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        for (Document index : indexes) {
            TableItem item = new TableItem(indexTable, SWT.NONE);
            // Expects each index document to hold a string "name" and a Document under "key". For
            // example, name age_1 with key {"age": 1} shows as: age_1, three spaces, {"age": 1}.
            item.setText(index.getString("name") + "   " + ((Document) index.get("key")).toJson());
            // Every index starts checked, so OK copies all of them unless the user unchecks some.
            item.setChecked(true);
        }

        new Label(area, SWT.NONE).setText("Target database:");
        databaseCombo = new Combo(area, SWT.DROP_DOWN);
        databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        connection.getDatabaseNames().forEach(databaseCombo::add);
        databaseCombo.setText(targetDatabase);
        // This listener is added after setText and before collectionCombo exists. The first fill
        // therefore comes from the explicit fillCollections call at the end of this method.
        databaseCombo.addListener(SWT.Modify, e -> fillCollections());

        new Label(area, SWT.NONE).setText("Target collection:");
        collectionCombo = new Combo(area, SWT.DROP_DOWN);
        collectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fillCollections();
        return area;
    }

    private void fillCollections() {
        String database = databaseCombo.getText().trim();
        // A blank database text leaves the collection list empty, and no call goes to the
        // connection.
        collectionCombo.removeAll();
        if (!database.isEmpty()) {
            connection.getCollectionNames(database).forEach(collectionCombo::add);
        }
    }

    @Override
    protected void okPressed() {
        List<Document> selected = new ArrayList<>();
        // Row i stands for indexes.get(i) because the rows were created in list order and are
        // never reordered.
        for (int i = 0; i < indexes.size(); i++) {
            if (indexTable.getItem(i).getChecked()) {
                selected.add(indexes.get(i));
            }
        }
        targetDatabase = databaseCombo.getText().trim();
        targetCollection = collectionCombo.getText().trim();
        // Returning without calling super.okPressed keeps the dialog open and shows no message.
        if (selected.isEmpty() || targetDatabase.isEmpty() || targetCollection.isEmpty()) {
            return;
        }
        // The selection is stored only once OK is accepted.
        chosen = selected;
        super.okPressed();
    }

    List<Document> getChosenIndexes() {
        return chosen;
    }

    String getTargetDatabase() {
        return targetDatabase;
    }

    String getTargetCollection() {
        return targetCollection;
    }
}
