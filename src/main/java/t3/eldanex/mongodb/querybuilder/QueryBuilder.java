/*
 * A visual MongoDB query editor built as an SWT composite, with three bordered sections for query,
 * projection and sort. Each section has a header, a tri-state toggle and a panel. load() parses a
 * QueryDefinition's documents into those panels and collects anything it cannot represent; if
 * anything is collected, a StackLayout swaps the scrolling editor for a problems panel. Otherwise
 * the notify methods push each panel's generated text to the consumers given at creation. Schema
 * data passed to setFields fills the field-path arrays and type map that the package's panels
 * share, and static preferences hold the type-label flag for every instance.
 */
package t3.eldanex.mongodb.querybuilder;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.gui.querybuilder.model.ProjectionType;
import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.Evaluator;
import app.utils.OperatingSystem;
import app.utils.TriState;
import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;
import t3.utils.gui.ColorCache;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.json.TextConverter;
import t3.utils.json.compare.DocumentComparator;
import t3.utils.query.model.QueryDefinition;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.json.JsonParseException2;
import t3.utils.text.StringEscapers;
import t3.utils.text.StringQuoter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.widgets.WidgetUtils;

public final class QueryBuilder extends Composite implements ReadyAware {

    /**
     * Section toggles: the FALSE state marks the matching panel as excluded through setIncluded,
     * and any other state includes it. reset() puts all three back to TRUE.
     */
    private TriStateCheckbox queryToggle;
    private TriStateCheckbox projectionToggle;
    private TriStateCheckbox sortToggle;
    /**
     * stackLayout.topControl is either scroller, which holds the editor, or problemsPanel. Only
     * showEditor and showProblems switch it.
     */
    private StackLayout stackLayout;
    private Composite stack;
    private Composite problemsPanel;
    private Label problemsLabel;
    private ScrolledComposite scroller;
    private Composite content;

    private Composite queryHeader;
    private Composite projectionHeader;
    private Composite sortHeader;
    /**
     * Reassigned by each create*Group method, so after construction it refers to the holder inside
     * the sort header.
     */
    private Composite toggleHolder;

    QueryGroup queryGroup;
    ProjectionGroup projectionPanel;
    SortPanel sortPanel;

    /**
     * Copied from the last loaded QueryDefinition and handed back through getSkip/getLimit and
     * isChanged. Nothing in this class edits them.
     */
    private int skip = 0;
    private int limit = 0;

    /**
     * Each receives the text of one panel from the matching notify method.
     */
    private Consumer queryBaseConsumer;
    private Consumer projectionConsumer;
    private Consumer sortConsumer;
    Runnable runQuery;

    public static final int MAX_ITEMS = 100;

    /**
     * Sorted, de-duplicated, escaped paths built by updateFields. setFieldNames can replace
     * fieldPaths with a caller's array as given.
     */
    String[] fieldPaths = new String[] {};
    String[] arrayFields = new String[] {};
    /**
     * Maps each indexed schema key to its sorted, distinct sub-field names, with the key prefix
     * stripped by stripPrefix.
     */
    Map fieldTypes = new HashMap<>();
    FieldSelection fieldSelection;
    /**
     * Gates the three notify methods only; panels keep updating while it is false.
     */
    private boolean enabled = true;
    /**
     * Stays 0 until the Query header label is first painted, when it is set once to the width of
     * the widest logical-operator word.
     */
    int labelWidth = 0;
    /**
     * Set by load from the definition and passed to every QueryCondition.of call while parsing.
     */
    private Set knownKeys = null;

    /**
     * Static, so flipping it through toggleTypeLabel affects every QueryBuilder and is written
     * back to preferences.
     */
    private static boolean showTypeLabel;

    private static SettingsNode preferences;
    private static Evaluator formatter = new TextConverter();
    private static StringQuoter quoter = new StringQuoter();
    /**
     * Uses the themed header color if one is defined, else the system title-gradient color
     * adjusted by ColorCache, with a different factor on Mac.
     */
    private final Color headerBackground = Theme.getColor("vqb-group-header-background", ColorCache.adjust(getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT), OperatingSystem.isMac() ? .275f : .4f));

    private static final String PREFERENCES_NODE = "QueryBuilder";

    static {
        // Runs once when the class loads; showTypeLabel defaults to true when the preference is
        // absent.
        preferences = Settings.instance().getSection(PREFERENCES_NODE);
        showTypeLabel = preferences.getBoolean("showTypeLabel", true);
    }

    /**
     * Packs the arguments into a ParamBundle under the same keys that the (state, params)
     * constructor reads back, so the names must match on both sides. When ReadyAware.find returns
     * an existing builder, that builder is returned as is; only a newly built one is marked ready.
     */
    public static QueryBuilder create(Composite parent, Consumer queryBase, Consumer projection,
            Consumer sort, Runnable runQuery) {
        QueryBuilder instance;
        ParamBundle params = new ParamBundle(
            "parent", parent,
            "setQueryBase", queryBase,
            "setQueryProjection", projection,
            "setQuerySort", sort,
            "runQuery", runQuery
        );
        if ((instance = (QueryBuilder)ReadyAware.find(QueryBuilder.class, params)) == null) {
            instance = new QueryBuilder(parent, queryBase, projection, sort, runQuery);
            instance.markReady();
        }
        return instance;
    }

    private QueryBuilder(Composite parent, Consumer queryBaseConsumer, Consumer projectionConsumer,
            Consumer sortConsumer, Runnable runQuery) {
        // Adds a border only when the parent has none, so parent and builder never both draw one.
        super(parent, (parent.getStyle() & SWT.BORDER) == 0 ? SWT.BORDER : SWT.NONE);

        setLayout(GridLayoutFactory.create().setNumColumns(1).setEqualWidth(false).setMargins(0, 0, 0, 0).setSpacing(0, 0).setMarginSize(5, 0).build());
        setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());

        this.queryBaseConsumer = queryBaseConsumer;
        this.projectionConsumer = projectionConsumer;
        this.sortConsumer = sortConsumer;
        this.runQuery = runQuery;
        createLayout();
    }

    /**
     * Ignores the state argument and rebuilds from the bundle. A missing key yields whatever
     * params.get returns for it, cast to the constructor's parameter type.
     */
    QueryBuilder(QueryBuilderState state, ParamBundle params) {
        this((Composite)params.get("parent"), (Consumer)params.get("setQueryBase"),
                (Consumer)params.get("setQueryProjection"), (Consumer)params.get("setQuerySort"),
                (Runnable)params.get("runQuery"));
    }

    /**
     * Order matters: content must exist before the section groups are added to it, and the
     * problems panel is built last. The editor is then made the visible control.
     */
    private void createLayout() {
        stackLayout = new StackLayout();
        stack = new Composite(this, SWT.NONE);
        stack.setLayout(stackLayout);
        stack.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        scroller = new ScrolledComposite(stack, SWT.V_SCROLL);
        scroller.setLayout(GridLayoutFactory.createDefault().setMarginSize(0, 0).build());
        scroller.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        scroller.setAlwaysShowScrollBars(true);
        scroller.setShowFocusedControl(true);
        content = new Composite(scroller, SWT.NONE);
        content.setLayout(GridLayoutFactory.createDefault().setNumColumns(1).setEqualWidth(true).setMarginSize(5, 3).setSpacing(3, 3).setMargins(0, OperatingSystem.isMac() ? 13 : 0, 0, 0).build());
        content.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        scroller.setContent(content);
        scroller.addControlListener(new ResizeListener(this));

        createQueryGroup();
        // Called between the query group and the other two groups, so the first content size is
        // computed with only the query section in place.
        resizeContent();
        createProjectionGroup();
        createSortGroup();

        problemsPanel = new Composite(stack, SWT.NONE);
        problemsPanel.setLayout(GridLayoutFactory.createDefault().setMarginSize(8, 8).setSpacing(16, 16).build());
        problemsPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        Label label = new Label(problemsPanel, SWT.NONE);
        label.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.CENTER, SWT.TOP).build());
        label.setImage(IconLoader.load(IconName.Info));

        Label label1 = new Label(problemsPanel, SWT.NONE);
        label1.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.CENTER, SWT.TOP).build());
        label1.setText("The current query cannot be represented in the query builder.");

        problemsLabel = new Label(problemsPanel, SWT.NONE);
        problemsLabel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).setAlignment(SWT.BEGINNING, SWT.TOP).build());
        problemsLabel.setText("");

        showEditor();
    }

    private void createQueryGroup() {
        queryHeader = new SectionComposite(content, SWT.BORDER);
        queryHeader.setBackground(headerBackground);

        Label label = new Label(queryHeader, SWT.NONE);
        label.setAlignment(SWT.CENTER);
        label.setText("Query");
        label.setBackground(headerBackground);
        label.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.CENTER, SWT.CENTER).build());
        // Measures once, on the first paint that has a GC. For example, if "Neither" is the widest
        // word, labelWidth becomes its pixel width, plus 5 scaled pixels on Mac. The root group is
        // then asked to apply the width, provided it has been created.
        label.addPaintListener(e -> {
            if (labelWidth == 0) {
                labelWidth = Math.max(Math.max(e.gc.textExtent("Either").x, e.gc.textExtent("Where").x), e.gc.textExtent("Neither").x);
                if (OperatingSystem.isMac()) {
                    labelWidth += WidgetUtils.scale(5);
                }
                if (queryGroup != null) {
                    queryGroup.updateLabelWidth();
                }
            }
        });

        toggleHolder = new Composite(queryHeader, SWT.NONE);
        toggleHolder.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).build());
        toggleHolder.setLayout(GridLayoutFactory.createDefault().setSpacing(0, 0).setMarginSize(0, 0).setNumColumns(1).setMargins(0, OperatingSystem.isWindows() ? 6 : 0, 0, 0).build());
        toggleHolder.setBackground(headerBackground);
        queryToggle = new TriStateCheckbox(toggleHolder);
        queryToggle.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).build());
        queryToggle.setBackground(headerBackground);
        queryToggle.setState(TriState.TRUE);
        queryToggle.setToolTipText("Include query criteria");
        // FALSE excludes the query criteria, TRUE or the third state includes them, and refreshing
        // the root regenerates the output so the change takes effect.
        queryToggle.addStateListener((state)->{
            queryGroup.setIncluded(state != TriState.FALSE);
            queryGroup.getRoot().refresh();
        });

        queryGroup = createQueryPanel();
        queryGroup.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).setSpan(2, 1).setIndent(0, 3).build());
    }

    private QueryGroup createQueryPanel() {
        // The root group has no parent group and starts with AND as its operator.
        return QueryGroup.create(queryHeader, null, LogicalOperator.AND, createQueryListener(), queryToggle);
    }

    private ChangeListener createQueryListener() {
        return new QueryListener(this);
    }

    /**
     * Unlike clear(), this also resets the three toggles, pushes the now-empty texts to the
     * consumers and recomputes the scroll content size.
     */
    final void reset() {
        queryGroup.clear();
        projectionPanel.clear();
        sortPanel.clear();
        queryToggle.setState(TriState.TRUE);
        projectionToggle.setState(TriState.TRUE);
        sortToggle.setState(TriState.TRUE);
        notifyAllChanged();
        resizeContent();
    }

    /**
     * Keeps only the QueryCondition items that getItems returns and converts each with toEntry;
     * other item types are dropped.
     */
    final List getQueryEntries() {
        return queryGroup.getItems().stream().filter(QueryCondition.class::isInstance).map(e->((QueryCondition)e).toEntry()).collect(Collectors.toList());
    }

    /**
     * Same filtering as getQueryEntries, applied to ProjectionEntry items.
     */
    final List getProjectionEntries() {
        return projectionPanel.getItems().stream().filter(ProjectionEntry.class::isInstance).map(e->((ProjectionEntry)e).toEntry()).collect(Collectors.toList());
    }

    /**
     * Same filtering as getQueryEntries, applied to SortEntry items.
     */
    final List getSortEntries() {
        return sortPanel.getItems().stream().filter(SortEntry.class::isInstance).map(e->((SortEntry)e).toEntry()).collect(Collectors.toList());
    }

    private void setItemsState(List items, boolean enabled) {
        for (QueryItem c : (List<QueryItem>) items) {
            if (c == null) continue;
            if (enabled) {
                c.enable();
            } else {
                c.disable();
            }
        }
    }

    private void createProjectionGroup() {
        projectionHeader = new SectionComposite(content, SWT.BORDER);
        projectionHeader.setBackground(headerBackground);

        Label projectionLabel = new Label(projectionHeader, SWT.NONE);
        projectionLabel.setAlignment(SWT.CENTER);
        projectionLabel.setText("Projection");
        projectionLabel.setBackground(headerBackground);
        projectionLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());

        toggleHolder = new Composite(projectionHeader, SWT.NONE);
        toggleHolder.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).build());
        toggleHolder.setLayout(GridLayoutFactory.createDefault().setSpacing(0, 0).setMarginSize(0, 0).setNumColumns(1).setMargins(0, OperatingSystem.isWindows() ? 6 : 0, 0, 0).build());
        toggleHolder.setBackground(headerBackground);
        projectionToggle = new TriStateCheckbox(toggleHolder);
        projectionToggle.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).build());
        projectionToggle.setBackground(headerBackground);
        projectionToggle.setState(TriState.TRUE);
        projectionToggle.setToolTipText("Include projections");
        projectionToggle.addStateListener((state)->{
            projectionPanel.setIncluded(state != TriState.FALSE);
            projectionPanel.getRoot().refresh();
        });

        projectionPanel = createProjectionPanel();
        projectionPanel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).setSpan(2, 1).setIndent(0, 3).build());
    }

    private ProjectionGroup createProjectionPanel() {
        return ProjectionGroup.create(projectionHeader, createProjectionListener(), projectionToggle);
    }

    private ChangeListener createProjectionListener() {
        return new ProjectionListener(this);
    }

    private void createSortGroup() {
        sortHeader = new SectionComposite(content, SWT.BORDER);
        sortHeader.setBackground(headerBackground);

        Label sortLabel = new Label(sortHeader, SWT.NONE);
        sortLabel.setAlignment(SWT.CENTER);
        sortLabel.setText("Sort");
        sortLabel.setBackground(headerBackground);
        sortLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());

        toggleHolder = new Composite(sortHeader, SWT.NONE);
        toggleHolder.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).build());
        toggleHolder.setLayout(GridLayoutFactory.createDefault().setSpacing(0, 0).setMarginSize(0, 0).setNumColumns(1).setMargins(0, OperatingSystem.isWindows() ? 6 : 0, 0, 0).build());
        toggleHolder.setBackground(headerBackground);
        sortToggle = new TriStateCheckbox(toggleHolder);
        sortToggle.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).build());
        sortToggle.setBackground(headerBackground);
        sortToggle.setState(TriState.TRUE);
        sortToggle.setToolTipText("Include sort");
        sortToggle.addStateListener((state)->{
            sortPanel.setIncluded(state != TriState.FALSE);
            sortPanel.getRoot().refresh();
        });

        sortPanel = createSortPanel();
        sortPanel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).setSpan(2, 1).setIndent(0, 3).build());
    }

    private SortPanel createSortPanel() {
        return SortPanel.create(sortHeader, createSortListener(), sortToggle);
    }

    private ChangeListener createSortListener() {
        return new SortListener(this);
    }

    /**
     * Relays out the whole stack so the newly shown control gets its size.
     */
    public void showEditor() {
        stackLayout.topControl = scroller;
        stack.layout(true, true);
    }

    /**
     * Switches to the problems panel even for an empty list, which just leaves the text blank. For
     * example, ["a", "b"] becomes "Problems:\n - a\n - b".
     */
    public void showProblems(List problems) {
        if (problems.isEmpty()) {
            problemsLabel.setText("");
        } else {
            problemsLabel.setText((String)problems.stream().map((s)->" - "+s).collect(Collectors.joining("\n", "Problems:\n", "")));
        }
        stackLayout.topControl = problemsPanel;
        stack.layout(true, true);
    }

    /**
     * Redraw of the query group is off while the panels are rebuilt, and the finally block turns
     * it back on even if parsing throws. Panels are cleared first so loaded entries never mix with
     * old ones. Consumers are notified only when parsing reported no problems, but skip and limit
     * are stored in both cases.
     */
    public void load(QueryDefinition qd) {
        List<String> problems = new LinkedList<>();
        knownKeys = qd.getKnownKeys();
        queryGroup.setRedraw(false);
        try {
            clear();
            Document query = qd.getQuery();
            if (query != null) {
                parseQuery(query, problems);
            }
            Document projection = qd.getProjection();
            if (projection != null) {
                parseProjection(projection, problems);
            }
            Document sort = qd.getSort();
            if (sort != null) {
                parseSort(sort, problems);
            }

            if (problems.isEmpty()) {
                showEditor();
                notifyQueryChanged();
                notifyProjectionChanged();
                notifySortChanged();
            } else {
                showProblems(problems);
            }
            skip = qd.getSkip();
            limit = qd.getLimit();
        } finally {
            queryGroup.setRedraw(true);
        }
    }

    /**
     * finishBuild runs on the root only after every nested key has been added.
     */
    private void parseQuery(Document query, List problems) {
        parseQueryDocument(queryGroup, query, problems);
        queryGroup.finishBuild();
    }

    /**
     * A null element is reported with its index and the group's path, then skipped so the
     * remaining elements still load.
     */
    private void parseQueryList(QueryGroup parent, List<Document> queryList, List problems) {
        for (int idx = 0; idx < queryList.size(); idx++) {
            Document docScope = queryList.get(idx);

            if (docScope == null) {
                problems.add("Null value at index " + idx + " of " + parent.getPath());
                continue;
            }

            parseQueryDocument(parent, docScope, problems);
        }
    }

    /**
     * Branch order decides how a key is read. $and/$or/$nor become groups only when their value is
     * a List. Next comes a direct $elemMatch, then $not.$elemMatch, then $text, and anything else
     * is a plain condition. For example, {"tags": {"$elemMatch": {"x": 1}}} makes an ELEM_MATCH
     * group on field "tags" holding the condition x: 1.
     */
    private void parseQueryDocument(QueryGroup parent, Document docScope, List problems) {
        for (String key : docScope.keySet()) {
            Object value = docScope.get(key);
            // $and
            if ("$and".equals(key) && docScope.get(key) instanceof List) {
                // If the list holds a non-Document element, getDocumentList returns an empty list,
                // so the group is created with no children.
                List<Document> queryList = this.getDocumentList(docScope, key);

                QueryGroup complexGroup = parent.addGroup(LogicalOperator.AND);
                parseQueryList(complexGroup, queryList, problems);
                complexGroup.finishBuild();

            } else if ("$or".equals(key) && docScope.get(key) instanceof List) {
                List<Document> queryList = this.getDocumentList(docScope, key);

                QueryGroup complexGroup = parent.addGroup(LogicalOperator.OR);
                parseQueryList(complexGroup, queryList, problems);
                complexGroup.finishBuild();

            } else if ("$nor".equals(key) && docScope.get(key) instanceof List) {
                List<Document> queryList = this.getDocumentList(docScope, key);

                QueryGroup complexGroup = parent.addGroup(LogicalOperator.NOR);
                parseQueryList(complexGroup, queryList, problems);
                complexGroup.finishBuild();

            } else if (findValue(value, "$elemMatch") != null) {
                // key: path
                // $elemMatch: { docScope }
                Object docElemMatch = findValue(value, "$elemMatch");
                // An $elemMatch value that is not a Document, such as a number, is reported as a
                // problem and adds no group.
                if (docElemMatch instanceof Document) {
                    QueryGroup complexGroup1 = parent.addGroup(LogicalOperator.ELEM_MATCH);
                    complexGroup1.setField(key);
                    parseQueryDocument(complexGroup1, (Document) docElemMatch, problems);
                    complexGroup1.finishBuild();
                } else {
                    problems.add("Unsupported value of key " + key + " of " + parent.getPath());
                }

            } else if (findValue(value, "$not", "$elemMatch") != null) {
                // key: path
                // $not: { $elemMatch: { docScope } }
                Object docElemMatch = findValue(value, "$not", "$elemMatch");
                if (docElemMatch instanceof Document) {
                    QueryGroup complexGroup = parent.addGroup(LogicalOperator.NOT_ELEM_MATCH);
                    complexGroup.setField(key);
                    parseQueryDocument(complexGroup, (Document) docElemMatch, problems);
                    complexGroup.finishBuild();
                } else {
                    problems.add("Unsupported value of key " + key + " of " + parent.getPath());
                }

            } else if ("$text".equals(key)) {
                if (value instanceof Document) {
                    Document text = (Document)value;
                    // A text-index condition is built only when $search is a String. A
                    // ClassCastException from reading $language or the two flags falls through to
                    // the plain-condition line below.
                    if (text.get("$search") instanceof String) {
                        TextCondition cond = new TextCondition(QueryCondition.ofText(key, text.get("$search")), SearchType.TEXT_INDEX_SEARCH);
                        try {
                            parent.addCondition(cond, text.getString("$language"), text.getBoolean("$caseSensitive", false), text.getBoolean("$diacriticSensitive", false));
                            // This moves on to the next key, so the value is not also added as an
                            // ordinary condition.
                            continue;
                        } catch (ClassCastException ignored) {}
                    }
                }
                // Reached for a $text value that is not a Document, a $search that is not a
                // String, or a failed cast above.
                parent.addCondition(QueryCondition.of(key, value, this.knownKeys), false, false);
            } else {
                parent.addCondition(QueryCondition.of(key, value, this.knownKeys), false, false);
            }
        }
    }

    /**
     * getList throws ClassCastException when an element is not a Document; the warning is logged
     * and an empty list is returned instead.
     */
    private List<Document> getDocumentList(Document parent, String key) {
        try {
            return parent.getList(key, Document.class);
        } catch (ClassCastException e) {
            Logger.warn(e, "Could not parse query into Visual Query Builder.");
            return Collections.emptyList();
        }
    }

    /**
     * Walks nested Documents one key at a time and returns the value found at the last key, or
     * null. A key that is missing leaves the scope unchanged, and the walk stops when the scope is
     * not a Document. For example, {"$not": {"$elemMatch": {"a": 1}}} with keys $not and
     * $elemMatch gives {"a": 1}, while a non-Document obj gives null.
     */
    private Object findValue(Object obj, String... keys) {
        Object ret = null;
        Object currentScope = obj;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (currentScope instanceof Document) {
                Document keyValScope = (Document) currentScope;
                if (keyValScope.containsKey(key)) {
                    Object val = keyValScope.get(key);
                    currentScope = val;
                    if (i == keys.length - 1) {
                        // carry the last value to be returned...
                        ret = val;
                    }
                }
            } else {
                // there are more keys, but the scope can't be traversed!
                break;
            }
        }
        return ret;
    }

    /**
     * A numeric value becomes INCLUDE when non-zero (1 or 0.5) and EXCLUDE when 0. A Document adds
     * one entry per sub-key, so two sub-keys on one field add two CUSTOM entries. Strings,
     * booleans and other types are reported as problems.
     */
    private void parseProjection(Document projection, List problems) {
        for (String key : projection.keySet()) {
            Object value = projection.get(key);
            if (value instanceof Number) {
                boolean boolValue = ((Number) value).doubleValue() != 0;
                projectionPanel.addProjection(key, boolValue ? ProjectionType.INCLUDE : ProjectionType.EXCLUDE, null, false, false);
            } else if (value instanceof Document) {
                for (String subKeyword : ((Document) value).keySet()) {
                    if (subKeyword.equalsIgnoreCase("$slice")) {
                        Object sliceValue = ((Document) value).get(subKeyword);
                        if (sliceValue instanceof Number) {
                            projectionPanel.addProjection(key, ProjectionType.SLICE, sliceValue, false, false);
                        } else if (sliceValue instanceof ArrayList) {
                            if (((ArrayList) sliceValue).size() == 2 && ((ArrayList) sliceValue).get(0) instanceof Number && ((ArrayList) sliceValue).get(1) instanceof Number) {
                                projectionPanel.addProjection(key, ProjectionType.SLICE, sliceValue, false, false);
                            } else {
                                projectionPanel.addProjection(key, ProjectionType.CUSTOM, value, false, false);
                            }
                        } else {
                            projectionPanel.addProjection(key, ProjectionType.CUSTOM, value, false, false);
                        }
                    } else {
                        projectionPanel.addProjection(key, ProjectionType.CUSTOM, value, false, false);
                    }
                }
            } else {
                problems.add("Unsupported projection on '" + key + "'");
            }
        }
        projectionPanel.finishBuild();
    }

    private void parseSort(Document sort, List problems) {
        for (String key : sort.keySet()) {
            Object value = sort.get(key);
            if (value instanceof Number) {
                // The direction is true only for exactly 1. Both -1 and 2 give false.
                boolean direction = ((Number) value).doubleValue() == 1 ? true : false;
                sortPanel.addSort(key, direction, false, false);
            } else {
                problems.add("Unsupported sort on '" + key + "'");
            }
        }
        sortPanel.finishBuild();
    }

    /**
     * The content is as tall as its preferred height and as wide as the builder, less 2 pixels
     * and, off Mac, the vertical bar when it is enabled. For example, a width of 400 with a
     * 17-pixel bar gives 381.
     */
    final void resizeContent() {
        int vbarSize = 0;
        if (!OperatingSystem.isMac()) {
            if (scroller.getVerticalBar().isEnabled()) {
                vbarSize = scroller.getVerticalBar().getSize().x;
            }
        }
        int compositeWidth = getSize().x;
        Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        content.setSize(compositeWidth - 2 - vbarSize, size.y);
        content.layout(true, true);
    }

    public void setUpdatesEnabled(boolean state) {
        enabled = state;
    }

    /**
     * Returns without calling the consumer when the feature is absent, the panel is empty per
     * WidgetUtils.isEmpty, or updates are disabled. The projection and sort variants below follow
     * the same rules.
     */
    final void notifyQueryChanged() {
        if (!BundleInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) return;
        if (WidgetUtils.isEmpty(queryGroup) || !enabled) return;
        queryBaseConsumer.accept(queryGroup.getText());
    }

    final void notifyProjectionChanged() {
        if (!BundleInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) return;
        if (WidgetUtils.isEmpty(projectionPanel) || !enabled) return;
        projectionConsumer.accept(projectionPanel.getText());
    }

    final void notifySortChanged() {
        if (!BundleInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) return;
        if (WidgetUtils.isEmpty(sortPanel) || !enabled) return;
        sortConsumer.accept(sortPanel.getText());
    }

    /**
     * Only empties the panels and relays out the content; toggles, consumers and skip/limit are
     * left untouched.
     */
    public void clear() {
        queryGroup.clear();
        projectionPanel.clear();
        sortPanel.clear();
        content.layout(true, true);
    }

    public void notifyAllChanged() {
        notifyQueryChanged();
        notifyProjectionChanged();
        notifySortChanged();
    }

    /**
     * Returns "" for an empty panel rather than the panel's generated text; the projection and
     * sort getters behave the same way.
     */
    public String getQueryText() {
        if (WidgetUtils.isEmpty(queryGroup)) return "";
        return queryGroup.getText();
    }

    public String getProjectionText() {
        if (WidgetUtils.isEmpty(projectionPanel)) return "";
        return projectionPanel.getText();
    }

    public String getSortText() {
        if (WidgetUtils.isEmpty(sortPanel)) return "";
        return sortPanel.getText();
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Rebuilds a definition from the current panel text, skip and limit; maxtime and batchSize
     * only feed QueryDefinition.create. The query is always compared. Projection and sort are
     * compared only when both definitions have one, and a difference in presence alone counts as a
     * change. The declared JsonParseException2 propagates to the caller.
     */
    public boolean isChanged(QueryDefinition qd2, String maxtime, String batchSize) throws JsonParseException2 {
        QueryDefinition qd1 = QueryDefinition.create(maxtime, batchSize).withQuery(this.getQueryText(), this.getProjectionText(), false).withSort(this.getSortText()).withSkip(this.getSkip()).withLimit(this.getLimit());
        if (!DocumentComparator.equal(qd1.getQuery(), qd2.getQuery())) return true;
        if ((qd1.hasProjection() && qd2.hasProjection()) && !DocumentComparator.equal(qd1.getProjection(), qd2.getProjection())) return true;
        if (qd1.hasProjection() != qd2.hasProjection()) return true;
        if ((qd1.hasSort() && qd2.hasSort()) && !DocumentComparator.equal(qd1.getSort(), qd2.getSort())) return true;
        if (qd1.hasSort() != qd2.hasSort()) return true;
        if (qd2.getSkip() != qd1.getSkip() || qd2.getLimit() != qd1.getLimit()) {
            return true;
        }
        return false;
    }

    public void setFields(DocumentRoot schema) {
        updateFields(schema);
    }

	/**
	 * indexFields(false) maps each key to its nodes. Each node's escaped path goes into the full
	 * list, into arrayFields when it is an ARRAY container, and into the key's sub-field list with
	 * the key prefix stripped. Every list is then de-duplicated and sorted, and all three fields
	 * are replaced at once.
	 */
	private void updateFields(DocumentRoot schema) {
		final Map<String, List<DocumentNode>> fields = schema.indexFields(false);
		final Map<String, List<String>> map = new HashMap<>();
		final List<String> arrayFields = new ArrayList<>();
		final List<String> allFields = new ArrayList<>();

		for (String key : fields.keySet()) {
			final List<DocumentNode> items = fields.get(key);
			List<String> subFields = map.computeIfAbsent(key, (s -> new ArrayList<>()));
			for (DocumentNode nn : items) {
				if (nn instanceof ContainerNode) {
					if (nn.getType() == FieldType.ARRAY) {
                        arrayFields.add(StringEscapers.FIELD_NAME.escape(fieldPath(nn)));
					}
				}
                subFields.add(stripPrefix(key, StringEscapers.FIELD_NAME.escape(fieldPath(nn))));
				allFields.add(StringEscapers.FIELD_NAME.escape(fieldPath(nn)));
			}
            List<String> dsubFields = subFields.stream().distinct().collect(Collectors.toList());
            Collections.sort(dsubFields);
            map.replace(key, dsubFields);
		}

        List<String> dUniqueArrayFields = arrayFields.stream().distinct().collect(Collectors.toList());
        Collections.sort(dUniqueArrayFields);

        List<String> dUniqueAllFields = allFields.stream().distinct().collect(Collectors.toList());
        Collections.sort(dUniqueAllFields);

        this.arrayFields = dUniqueArrayFields.toArray(new String [] {});
        this.fieldPaths = dUniqueAllFields.toArray(new String [] {});
		fieldTypes = map;
	}

    /**
     * Joins the names of the path nodes that have a parent with dots, skipping an OBJECT node
     * directly under an ARRAY. For example, items (ARRAY) then an element object then name gives
     * "items.name". The root has no parent, so its name is never included.
     */
    private String fieldPath(DocumentNode node) {
		String path = "";
		List<DocumentNode> pathNodes = node.getPathNodes();
		for (DocumentNode pn : pathNodes) {
			FieldType type = pn.getType();
			String key = pn.getName();
			if (pn.getParent() != null) {
				FieldType pType = pn.getParent().getType();
				if (type == FieldType.OBJECT && pType == FieldType.ARRAY) {
					continue;
				}
				path += key + ".";
			}
		}
		if (!path.isEmpty())
			path = path.substring(0, path.length() - 1);
		return path;
	}

    /**
     * String.replace removes every occurrence, not only a leading one. With prefix "a", "a.b"
     * becomes "b" and "x.a.b" becomes "x.b".
     */
    private String stripPrefix(String prefix, String field) {
        return field.replace(prefix+".", "");
	}

    static boolean isShowTypeLabel() {
        return showTypeLabel;
    }

    /**
     * Flips the shared flag for all instances and stores the new value in the QueryBuilder
     * preferences section.
     */
    static void toggleTypeLabel() {
        showTypeLabel = !showTypeLabel;
        preferences.setBoolean("showTypeLabel", showTypeLabel);
    }

    /**
     * The value is quoted first and then parsed, and the parser's text is returned. If parsing
     * fails, the JSON empty string "" is returned instead of throwing.
     */
    static String formatValue(String v) {
        String json;
        try {
            v = quoter.quote(v);
            json = formatter.getParser().parse(v).text;
        } catch (JsonParseException2 e) {
            json = "\"\"";
        }
        return json;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldPaths = fieldNames;
    }

    public QueryGroup getQueryGroup() {
        return queryGroup;
    }

    public ProjectionGroup getProjectionPanel() {
        return projectionPanel;
    }

    public SortPanel getSortPanel() {
        return sortPanel;
    }

    /**
     * The stored weights replace the defaults only when both strings are present, both parse as
     * ints, neither is negative, and they do not sum to zero. For example, "3" and "0" give {3,
     * 0}, while "0" and "0", or "x", keep {left, right}.
     */
    public static int[] readWeights(SettingsNode node, int left, int right) {
        int[] weights = {left, right};
        if (node != null) {
            String left_weight = node.getString("left_weight");
            String right_weight = node.getString("right_weight");
            if (!Strings.isNullOrEmpty(left_weight) && !Strings.isNullOrEmpty(right_weight)) {
                try {
                    int l = Integer.parseInt(left_weight);
                    int r = Integer.parseInt(right_weight);
                    if (l >= 0 && r >= 0 && l+r != 0) {
                        weights[0] = l;
                        weights[1] = r;
                    }
                } catch (NumberFormatException nfe) {}
            }
        }
        return weights;
    }

    /**
     * Writes nothing for a null node, a null array, or an array that does not hold exactly two
     * entries.
     */
    public static void writeWeights(SettingsNode node, int[] weights) {
        if (node != null && weights != null && weights.length == 2) {
            node.setInt("left_weight", weights[0]);
            node.setInt("right_weight", weights[1]);
        }
    }

    /**
     * The key under which this builder's state is stored as part of an enclosing state.
     */
    public static String getSubordinateStateKey() {
        return "queryBuilder";
    }

    /**
     * Records the three panels into a new QueryBuilderState. getState returns this same snapshot
     * to the ReadyAware machinery.
     */
    public final QueryBuilderState saveState() {
        QueryBuilderState qbs = new QueryBuilderState();
        qbs.set(queryGroup);
        qbs.set(projectionPanel);
        qbs.set(sortPanel);
        return qbs;
    }

    @Override
    public SettingsMap getState() {
        return saveState();
    }

}
