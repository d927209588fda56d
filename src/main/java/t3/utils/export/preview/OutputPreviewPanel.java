/*
 * Shows the import preview in one read-only, scrollable StyledText that fills the panel. Each of
 * clear, setLoading, setDocuments and setError replaces the whole text, so whichever is called
 * last decides what the user sees.
 */
package t3.utils.export.preview;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/** The output preview of an import tab: the first documents as the import would write them. */
public class OutputPreviewPanel extends Composite {

    /**
     * Relaxed mode writes plain JSON numbers where it can instead of the canonical type wrappers,
     * and indent spreads each document over several lines.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

    private final StyledText text;

    public OutputPreviewPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        text = new StyledText(this, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
    }

    public void clear() {
        text.setText("");
    }

    /**
     * setLoading(false) leaves the text alone, so the loading message stays until setDocuments,
     * setError or clear replaces it.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            text.setText("Loading the preview ...");
        }
    }

    public void setDocuments(List<Document> documents) {
        // An empty list shows a message instead of a blank area; otherwise the documents are
        // joined by one newline, so two documents become two indented JSON blocks one after the
        // other.
        text.setText(documents.isEmpty() ? "The source has no documents."
                : documents.stream().map(document -> document.toJson(JSON)).collect(Collectors.joining("\n")));
    }

    public void setError(Exception error) {
        text.setText("The preview failed: " + error.getMessage());
    }
}
