/*
 * Shows the documents of a recorded action as they were before it, in one find-value documents
 * view that fills the panel. Each call to show replaces what the view held and sets a status line
 * that counts the documents.
 */
package app.jalnenia.conflicts;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.history.errors.restore.RestoreException;
import t3.history.model.ActionData;
import t3.utils.docsview.DocsViewStyle;
import t3.utils.settings.Settings;

/** The documents a recorded action changed or deleted, as they were before it. */
public class DocumentsPanel extends Composite {

    final FindValueDocsView view;

    public DocumentsPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        view = new FindValueDocsView(this, this, DocsViewStyle.DEFAULT, Settings.instance(), null, SWT.NONE);
    }

    /** Shows the action's documents; none for no action. */
    public void show(ActionData data) throws RestoreException {
        // With data, each version's "before" field is read as a Document. Three versions give
        // three documents and the status "3 documents as they were before the action".
        List<Document> documents = data == null ? List.of()
                : data.readVersions().stream().map(version -> version.get("before", Document.class)).toList();
        view.getDocumentsView().clear();
        view.getDocumentsView().addDocuments(documents);
        view.setStatus(data == null ? "" : documents.size() + " documents as they were before the action");
    }
}
