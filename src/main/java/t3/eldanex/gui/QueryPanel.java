/*
 * Builds a collection tab's query bar as an eight-column grid. The first row holds the filter and
 * the toolbar. The second row holds projection, sort, skip and limit. Every text and spinner calls
 * the view's updateQueryCode on each change and runQuery on Enter. The view reads the current
 * query back through the getters, and setQuery fills it in. The Queries and Collection drop-down
 * buttons build a fresh menu on each click, from the saved query repository and the view's
 * collection commands.
 */
package t3.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.resources.ResourceNode;
import t3.utils.auth.parse.EditorCompletion;
import t3.utils.json.TextConverter;

/**
 * The query bar of a collection tab: filter, projection, sort, skip and limit, with buttons to
 * run the query, refresh, open another tab and save or load queries.
 */
public class QueryPanel extends Composite {

    /** Loading saved queries into the bar: whether it is possible now, and what loads one. */
    static final class QueryLoading {
        /**
         * Starts enabled with no loader, and is shared through queryLoading with other classes of
         * the package.
         */
        boolean enabled = true;
        Consumer<SavedQuery> loader;
    }

    final QueryLoading queryLoading = new QueryLoading();
    final Text filterText;
    final Text projectionText;
    final Text sortText;
    final Spinner skipSpinner;
    final Spinner limitSpinner;
    private final ResultsView view;
    private final ToolItem savedItem;

    public QueryPanel(Composite parent, ResultsView view) {
        super(parent, SWT.NONE);
        this.view = view;
        // Eight columns make both rows fit. Row one is label 1 + filter 5 + toolbar 2 = 8. Row two
        // is four labels plus projection, sort, skip and limit, each 1 column.
        GridLayout layout = new GridLayout(8, false);
        layout.marginHeight = 2;
        setLayout(layout);

        label("Query:");
        // The filter starts as {} and spans five columns, which fills the first row together with
        // the label and the two-column toolbar.
        filterText = text("{}", 5);
        completion(filterText, "find(");
        ToolBar bar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        bar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
        tool(bar, "Run", "Run the query (Enter)", SelectionListener.widgetSelectedAdapter(e -> view.runQuery()));
        tool(bar, "Refresh", "Run the query again", new ViewRefreshAdapter(view));
        // Clicking either the button or the arrow of this drop-down item opens the menu.
        savedItem = new ToolItem(bar, SWT.DROP_DOWN);
        savedItem.setText("Queries");
        savedItem.setToolTipText("Save the query, or load a saved one");
        savedItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSavedQueries(bar)));
        tool(bar, "New Tab", "Open the collection in another tab", new TopLevelTabSelectionAdapter(view));
        ToolItem collectionItem = new ToolItem(bar, SWT.DROP_DOWN);
        collectionItem.setText("Collection");
        collectionItem.setToolTipText("Validation settings and indexes of the collection");
        // The Collection menu is built fresh on each click and anchored below this item.
        collectionItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showCollectionMenu(bar, collectionItem)));

        label("Projection:");
        projectionText = text("", 1);
        completion(projectionText, "find({}, ");
        label("Sort:");
        sortText = text("", 1);
        completion(sortText, "find().sort(");
        label("Skip:");
        skipSpinner = spinner();
        label("Limit:");
        limitSpinner = spinner();
    }

    private void label(String text) {
        Label label = new Label(this, SWT.NONE);
        label.setText(text);
    }

    private Text text(String initial, int span) {
        Text text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setText(initial);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
        // DefaultSelection fires on Enter in a single-line field, so Enter runs the query.
        text.addListener(SWT.DefaultSelection, e -> view.runQuery());
        // Each edit refreshes the view's generated query code, keeping it in step with the bar.
        text.addListener(SWT.Modify, e -> view.updateQueryCode());
        return text;
    }

    /** Proposes fields and operators in the field, whose text follows the call given on the view's collection. */
    private void completion(Text text, String call) {
        // The prefix is db.getCollection(, then the quoted collection name, then ")." and the
        // call. Completion treats the field text as that call's argument, for example the argument
        // of find( for the filter.
        EditorCompletion.attach(text, view.getConnection(), view.getDatabaseName(), view.getCollectionName(),
                "db.getCollection(" + TextConverter.quote(view.getCollectionName()) + ")." + call);
    }

    private Spinner spinner() {
        Spinner spinner = new Spinner(this, SWT.BORDER);
        // The arguments are selection 0, minimum 0, maximum Integer.MAX_VALUE, no digits,
        // increment 1 and page step 100.
        spinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 100);
        // Fixed width hint of 80 pixels, with the default height.
        spinner.setLayoutData(new GridData(80, SWT.DEFAULT));
        spinner.addListener(SWT.Modify, e -> view.updateQueryCode());
        spinner.addListener(SWT.DefaultSelection, e -> view.runQuery());
        return spinner;
    }

    private static void tool(ToolBar bar, String text, String tip, SelectionListener listener) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(tip);
        item.addSelectionListener(listener);
    }

    /** The menu of the Collection button: its validation settings, copying its indexes. */
    private void showCollectionMenu(ToolBar bar, ToolItem collectionItem) {
        Menu menu = new Menu(bar);
        MenuItem validation = new MenuItem(menu, SWT.PUSH);
        validation.setText("Validation...");
        validation.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> view.editValidation()));
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("Copy Indexes To...");
        copy.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> view.copyIndexes()));
        MenuItem mapReduce = new MenuItem(menu, SWT.PUSH);
        mapReduce.setText("Map-Reduce...");
        mapReduce.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> view.openMapReduce()));
        Rectangle bounds = collectionItem.getBounds();
        // The item bounds are relative to the tool bar, so they are converted to display
        // coordinates to place the menu just under the button.
        menu.setLocation(bar.toDisplay(bounds.x, bounds.y + bounds.height));
        menu.setVisible(true);
    }

    /** The menu of the Queries button: save the current query, or load one of the saved ones. */
    private void showSavedQueries(ToolBar bar) {
        Menu menu = new Menu(bar);
        MenuItem save = new MenuItem(menu, SWT.PUSH);
        save.setText("Save Query...");
        save.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> view.saveQuery()));
        // A separator always sits between Save and the list, even when no queries are saved.
        new MenuItem(menu, SWT.SEPARATOR);
        // The repository is read each time the menu opens, so a query saved a moment ago appears
        // at once.
        List<ResourceNode> saved = SavedQueries.getRepository().listQueries(QueryType.COLLECTION);
        for (ResourceNode resource : saved) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(resource.toString());
            item.addSelectionListener(new LoadQueryListener(this, resource));
        }
        // A disabled placeholder shows that the list is empty.
        if (saved.isEmpty()) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("(no saved queries)");
            none.setEnabled(false);
        }
        Rectangle bounds = savedItem.getBounds();
        Point at = bar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(at);
        menu.setVisible(true);
    }

    public String getFilter() {
        return filterText.getText();
    }

    public String getProjection() {
        return projectionText.getText();
    }

    public String getSort() {
        return sortText.getText();
    }

    public int getSkip() {
        return skipSpinner.getSelection();
    }

    public int getLimit() {
        return limitSpinner.getSelection();
    }

    /** Fills the bar; {@code null} parts are left as they are. */
    public void setQuery(String filter, String projection, String sort, Integer skip, Integer limit) {
        // Only non-null parts change. For example, setQuery("{a: 1}", null, null, 10, null)
        // changes the filter and the skip and leaves projection, sort and limit as they were.
        if (filter != null) {
            filterText.setText(filter);
        }
        if (projection != null) {
            projectionText.setText(projection);
        }
        if (sort != null) {
            sortText.setText(sort);
        }
        if (skip != null) {
            skipSpinner.setSelection(skip);
        }
        if (limit != null) {
            limitSpinner.setSelection(limit);
        }
    }
}
