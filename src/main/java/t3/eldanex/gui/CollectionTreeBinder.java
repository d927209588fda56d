package t3.eldanex.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;

/** Shows a collection (view, bucket) of a connection in a row of a dialog, as its header. */
public final class CollectionTreeBinder {

    private CollectionTreeBinder() {
    }

    /**
     * Adds a label naming the collection and its connection to the row; an alias, when given, is
     * shown before them.
     */
    public static Label bind(Composite row, Connection connection, String database, String collection, TreeNodeKind kind,
            Optional<String> alias) {
        Label label = new Label(row, SWT.NONE);
        String text = Connection.describe(connection, database, collection).getString();
        // With an alias the text reads "alias (description)"; without one, only the description.
        label.setText(alias.map(a -> a + " (" + text + ")").orElse(text));
        // The kind's name with only its first letter capital, e.g. COLLECTION and shop.orders give
        // "Collection shop.orders".
        label.setToolTipText(kind.name().charAt(0) + kind.name().substring(1).toLowerCase() + " " + database + "." + collection);
        // GridData needs the row to use a GridLayout.
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }
}
