/*
 * An SWT panel where a SELECT is edited. The button checks the feature and calls run. run parses
 * the text with SelectParser, shows the shell form of the result, runs it against the database
 * from the supplier and lists up to MAX_DOCUMENTS documents as indented JSON. Errors go into the
 * translation field instead: parse errors also select the SQL from their offset onwards, and other
 * runtime failures are reported as refused by the server.
 */
package t3.utils.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.errors.MongoAppController;
import t3.utils.json.DocumentConverter;
import t3.utils.json.TextConverter;
import t3.utils.printer.PrinterFactory;

/**
 * Where a SELECT is typed, shown as the MongoDB query it becomes and run against the database; the
 * documents found are listed as JSON. Running it needs the SQL Query feature.
 */
public class SqlQueryView extends Composite {
    /** Documents shown at most. */
    static final int MAX_DOCUMENTS = 200;

    /**
     * The supplier is called on each run, so the database is fetched at run time rather than when
     * the view is built.
     */
    private final Supplier<MongoDatabase> database;
    private final Text sqlText;
    private final Text translated;
    private final Text results;

    public SqlQueryView(Composite parent, Supplier<MongoDatabase> database, String collection) {
        super(parent, SWT.NONE);
        this.database = database;
        // The grid has two columns: the button and the translated query share one row, while the
        // SQL and the results span both columns.
        setLayout(new GridLayout(2, false));
        sqlText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        sqlText.setFont(JFaceResources.getTextFont());
        // The starting SELECT reads 20 documents of the collection the view was opened for.
        sqlText.setText("SELECT * FROM " + collection + " LIMIT 20");
        GridData sqlData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        sqlData.heightHint = 60;
        sqlText.setLayoutData(sqlData);
        Button run = new Button(this, SWT.PUSH);
        run.setText("Run SQL");
        run.addListener(SWT.Selection, e -> {
            // The query runs only when the feature check passes.
            if (BundleInfo.checkFeature(getShell(), AppFeature.SQL_QUERY)) run();
        });
        translated = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
        translated.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        translated.setMessage("The MongoDB query the SELECT runs as");
        results = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        results.setFont(JFaceResources.getTextFont());
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    }

    /** Adds an "SQL" tab for the collection's database to the folder. */
    public static SqlQueryView addTab(CTabFolder folder, Supplier<MongoDatabase> database, String collection) {
        SqlQueryView view = new SqlQueryView(folder, database, collection);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText("SQL");
        item.setControl(view);
        return view;
    }

    public void setSql(String sql) {
        sqlText.setText(sql);
    }

    /** Translates and runs the SELECT; an error in it is shown where the query would be, and selected. */
    public void run() {
        try {
            SqlTranslation query = SelectParser.parse(sqlText.getText());
            translated.setText(query.toShellText());
            List<Document> found = new ArrayList<>();
            // Reading stops at MAX_DOCUMENTS even if the query matches more documents, and
            // try-with-resources closes the cursor either way.
            try (MongoCursor<Document> cursor = query.run(database.get()).iterator()) {
                while (found.size() < MAX_DOCUMENTS && cursor.hasNext()) found.add(cursor.next());
            }
            // The count is of the documents shown, e.g. "3 document(s)", not of all the documents
            // that match.
            StringBuilder sb = new StringBuilder(found.size() + " document(s)\n");
            TextConverter printer = new TextConverter();
            for (Document document : found) {
                sb.append(printer.print(DocumentConverter.fromDocument(document), PrinterFactory.createIndentingPrinter())).append('\n');
            }
            results.setText(sb.toString());
        } catch (MongoAppController e) {
            translated.setText(e.getMessage());
            results.setText("");
            // A non-negative offset selects from the offending spot to the end of the SQL, so the
            // cursor lands on it.
            if (e.getOffset() >= 0) sqlText.setSelection(e.getOffset(), sqlText.getText().length());
        } catch (RuntimeException e) {
            // This also catches failures from the driver while the query is sent or the cursor is
            // read.
            translated.setText("The server refused the query: " + e.getMessage());
            results.setText("");
        }
    }

    public String getResultText() {
        return results.getText();
    }
}
