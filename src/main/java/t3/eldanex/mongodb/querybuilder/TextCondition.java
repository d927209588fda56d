/*
 * A MongoDB $text search row whose search words, language and two sensitivity flags are kept in
 * fields, each edited by its own control that writes the field and notifies the owner. toEntry
 * builds the $text document from those fields. setOptions must fill them before the row is added,
 * since the controls read their starting values only once, at creation.
 */
package t3.eldanex.mongodb.querybuilder;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * A $text search row: the search words, an optional language and the two sensitivity flags.
 */
public class TextCondition extends QueryCondition {
    private final SearchType searchType;
    private String language;
    private boolean caseSensitive;
    private boolean diacriticSensitive;

    TextCondition(QueryCondition search, SearchType searchType) {
        // Only the value of the given condition is used; the condition itself is not kept.
        super("$text", "$search", search.getValue());
        this.searchType = searchType;
    }

    /**
     * QueryGroup.addCondition calls this before addItem, so the controls start with these options.
     */
    void setOptions(String language, boolean caseSensitive, boolean diacriticSensitive) {
        this.language = language;
        this.caseSensitive = caseSensitive;
        this.diacriticSensitive = diacriticSensitive;
    }

    SearchType getSearchType() {
        return searchType;
    }

    @Override
    public Object toEntry() {
        // Blank search words make the row incomplete, and its group then drops it.
        if (value == null || value.isBlank()) return null;
        Document text = new Document("$search", value);
        if (language != null && !language.isBlank()) text.append("$language", language);
        if (caseSensitive) text.append("$caseSensitive", true);
        // For example, coffee with language en and case on gives {$text: {$search: "coffee",
        // $language: "en", $caseSensitive: true}}; flags that are off and a blank language are
        // left out.
        if (diacriticSensitive) text.append("$diacriticSensitive", true);
        return new Document("$text", text);
    }

    @Override
    void createControls(BuilderPanel owner, Composite row) {
        // The remove button's listener removes the row from this panel when clicked.
        this.panel = owner;
        label = new Label(row, SWT.NONE);
        Text search = text(row, value);
        search.setMessage("text search words");
        search.addModifyListener(e -> {
            value = search.getText();
            owner.changed();
        });
        removeButton(row);
        // A second line spanning three columns under the search row holds the language box and
        // both flags.
        Composite line = new Composite(row, SWT.NONE);
        line.setLayout(GridLayoutFactory.create().setNumColumns(3).setMarginSize(0, 0).build());
        line.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).setSpan(3, 1).build());
        Text lang = text(line, language);
        lang.setMessage("language");
        lang.addModifyListener(e -> {
            language = lang.getText();
            owner.changed();
        });
        // Tracked so that enable and disable switch the checkboxes along with the text boxes.
        Button caseBox = track(new Button(line, SWT.CHECK));
        caseBox.setText("Case");
        caseBox.setToolTipText("Case sensitive");
        caseBox.setSelection(caseSensitive);
        caseBox.addListener(SWT.Selection, e -> {
            caseSensitive = caseBox.getSelection();
            owner.changed();
        });
        Button diacriticBox = track(new Button(line, SWT.CHECK));
        diacriticBox.setText("Diacritics");
        diacriticBox.setToolTipText("Diacritic sensitive");
        diacriticBox.setSelection(diacriticSensitive);
        diacriticBox.addListener(SWT.Selection, e -> {
            diacriticSensitive = diacriticBox.getSelection();
            owner.changed();
        });
    }
}
