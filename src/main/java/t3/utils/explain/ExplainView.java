package t3.utils.explain;

import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.mongodb.client.MongoClient;

import t3.utils.explain.stage.step.MatchExplain;

/**
 * Shows an explain plan as a tree of stages: each stage with the stages that feed it below it, its
 * counts and the filter it applies.
 */
public class ExplainView extends Composite {

    /** What to explain: the server, the database and the find or aggregate command. */
    public record Request(MongoClient client, String database, Document command) {
    }

    private final Label message;
    private final Tree tree;

    public ExplainView(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        message = new Label(this, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        tree = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setHeaderVisible(true);
        for (String title : new String[] {"Stage", "Returned", "Docs examined", "Keys examined", "Filter"}) {
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(title);
            // Filter is 300 wide, Stage 220 and the counts 120 each.
            column.setWidth(title.equals("Filter") ? 300 : title.equals("Stage") ? 220 : 120);
        }
    }

    /** Adds an "Explain" tab to the folder; selecting it explains the request the source gives. */
    public static ExplainView addTab(CTabFolder folder, Supplier<Request> source) {
        ExplainView view = new ExplainView(folder);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText("Explain");
        item.setControl(view);
        // Fires on every tab change. The query is explained, and run again on the server, each
        // time this tab is selected.
        folder.addListener(SWT.Selection, e -> {
            if (folder.getSelection() == item) view.explain(source);
        });
        return view;
    }

    /** Reads the plan from the server and shows it; a query that cannot be read or a refusal of the server is shown instead. */
    public void explain(Supplier<Request> source) {
        try {
            Request request = source.get();
            show(Explainer.explain(request.client(), request.database(), request.command()));
        } catch (RuntimeException e) {
            tree.removeAll();
            message.setText("The server could not explain the query: " + e.getMessage());
            // Lays out the descendants too, so the wrapped message gets its new height.
            layout(true, true);
        }
    }

    public void show(ExplainNode root) {
        tree.removeAll();
        // The root is the top item and its inputs lie below it.
        message.setText("Winning plan, read from the bottom stage up");
        TreeItem item = new TreeItem(tree, SWT.NONE);
        fill(item, root);
        expand(item);
        layout(true, true);
    }

    private void fill(TreeItem item, ExplainNode node) {
        item.setText(new String[] {node.getDisplayName(), count(node.getReturned()), count(node.getDocsExamined()),
                count(node.getKeysExamined()), filterOf(node)});
        item.setData(node);
        // Children are filled depth first in getInputs order.
        for (ExplainNode input : node.getInputs()) fill(new TreeItem(item, SWT.NONE), input);
    }

    /** Parents first, so every level opens. */
    private static void expand(TreeItem item) {
        item.setExpanded(true);
        for (TreeItem child : item.getItems()) expand(child);
    }

    private static String count(long n) {
        // -1 (no such count) gives an empty cell; 0 is shown as "0".
        return n < 0 ? "" : Long.toString(n);
    }

    /** The filter the stage applies, as its filter step shows it. */
    static String filterOf(ExplainNode node) {
        MatchExplain step = new MatchExplain(node);
        // Empty when the stage has no filter; otherwise "filter" with the condition as JSON.
        return step.getFilter() == null ? "" : step.getDisplayName();
    }

    public Tree getTree() {
        return tree;
    }
}
