package t3.utils.bookmarks.model.saved.editor;

import java.time.Instant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.fieldtree.PopupOwner;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.utils.gui.NameTextField;

/**
 * Edits the content of a query that is about to be saved: a text area for the query of one kind.
 * A tab can propose the content and collection of a new query before the dialog opens.
 */
public abstract class QueryEditor {

    private static String proposedText;
    private static PopupOwner proposedTarget;

    protected final Text text;
    private final QueryType type;

    protected QueryEditor(Composite parent, QueryType type, String label, String initialText) {
        this.type = type;
        Label caption = new Label(parent, SWT.NONE);
        caption.setText(label);
        caption.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setText(initialText == null ? "" : initialText);
    }

    /** Proposes the content (of the next new collection query) and the collection of the next query. */
    public static synchronized void propose(String queryText, PopupOwner target) {
        proposedText = queryText;
        proposedTarget = target;
    }

    /** The proposed content, once; {@code null} when none is. */
    protected static synchronized String takeProposedText() {
        String result = proposedText;
        proposedText = null;
        return result;
    }

    /** The proposed collection, once; {@code null} when none is. */
    public static synchronized PopupOwner takeProposedTarget() {
        PopupOwner result = proposedTarget;
        proposedTarget = null;
        return result;
    }

    /** The name typed into the field ("" when blank). */
    public String readName(NameTextField field) {
        return field.getTextValue().orElse("");
    }

    /** The query of the edited text; throws when the text is not a valid query of its kind. */
    public SavedQuery buildQuery() throws Exception {
        return create(text.getText(), Instant.now());
    }

    protected abstract SavedQuery create(String content, Instant createdAt) throws Exception;

    /** The kind of query edited. */
    public QueryType getTargetType() {
        return type;
    }

    public String getText() {
        return text.getText();
    }
}
