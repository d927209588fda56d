package t3.utils.query;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoDatabase;

import t3.utils.errors.MongoAppController;
import t3.utils.json.DocumentConverter;
import t3.utils.json.TextConverter;
import t3.utils.printer.PrinterFactory;

/**
 * A window where a SELECT is typed, shown as the MongoDB query it becomes and run against the
 * database; the documents found are listed as JSON.
 */
public class SqlQueryDialog {
    /** Documents shown at most. */
    static final int MAX_DOCUMENTS = 200;

    private final Shell shell;
    private final MongoDatabase database;
    private final Text sqlText;
    private final Text translated;
    private final Text results;

    public SqlQueryDialog(Shell parent, MongoDatabase database, String collection) {
        this.database = database;
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
        shell.setText("SQL Query - " + database.getName());
        shell.setLayout(new GridLayout(2, false));
        sqlText = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        sqlText.setFont(JFaceResources.getTextFont());
        sqlText.setText("SELECT * FROM " + collection + " LIMIT 20");
        GridData sqlData = new GridData(SWT.FILL, SWT.FILL, true, false);
        sqlData.heightHint = 70;
        sqlText.setLayoutData(sqlData);
        Button run = new Button(shell, SWT.PUSH);
        run.setText("Run");
        run.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        run.addListener(SWT.Selection, e -> run());
        shell.setDefaultButton(run);
        new Label(shell, SWT.NONE).setText("Runs as:");
        new Label(shell, SWT.NONE);
        translated = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
        translated.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        results = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        results.setFont(JFaceResources.getTextFont());
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        shell.setSize(760, 560);
    }

    public void open() {
        shell.open();
    }

    public Shell getShell() {
        return shell;
    }

    public void setSql(String sql) {
        sqlText.setText(sql);
    }

    /** Translates and runs the SELECT; errors in it are shown where the query would be. */
    public void run() {
        try {
            SqlTranslation query = SelectParser.parse(sqlText.getText());
            translated.setText(query.toShellText());
            List<Document> found = new ArrayList<>();
            for (Document document : query.run(database)) {
                if (found.size() == MAX_DOCUMENTS) break;
                found.add(document);
            }
            StringBuilder sb = new StringBuilder();
            TextConverter printer = new TextConverter();
            for (Document document : found) {
                sb.append(printer.print(DocumentConverter.fromDocument(document), PrinterFactory.createIndentingPrinter())).append('\n');
            }
            results.setText(found.size() + " document(s)\n" + sb);
        } catch (MongoAppController e) {
            translated.setText(e.getMessage());
            results.setText("");
            if (e.getOffset() >= 0) sqlText.setSelection(e.getOffset());
        } catch (RuntimeException e) {
            translated.setText("The server refused the query: " + e.getMessage());
            results.setText("");
        }
    }

    public String getResultText() {
        return results.getText();
    }
}
