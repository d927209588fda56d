/*
 * Compares collections on an in-memory MongoServer through a comparison tab opened in an
 * AppWindow. The tests check the grouped result lines, the exported differences, the numeric and
 * null options, synchronizing back into the target, and saving the tab state. Each test fills
 * shop.people and shop.people_copy, builds ComparisonOptions with options(), turns them into a tab
 * with tab(), and runs compare(). compare() spins the SWT event loop until the tab's result object
 * is replaced. Setup must finish first: tab() needs the data directory property, the registered
 * connection and the open window with its active folder.
 */
package app.torbetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.ComparisonOptions;
import t3.compare.model.FieldEntry;
import t3.compare.model.FieldEntryList;
import t3.compare.model.FieldPathType;
import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;

/** The compare tab and the synchronization window, opened behind the licence check. */
class DataCompareTest {

    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private MongoCollection<Document> source;
    private MongoCollection<Document> target;

    @BeforeEach
    void open(@TempDir Path dataDir) {
        // Each test gets its own app.data.dir from JUnit's temporary directory.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        // bind() picks the port the server listens on, and the connection URI is built from it, so
        // the client reaches this test's server.
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        ConnectionRegistry.getInstance().register(connection);
        window = AppWindow.create(Display.getDefault());
        window.open();
        source = connection.getDatabase("shop").getCollection("people");
        target = connection.getDatabase("shop").getCollection("people_copy");
    }

    @AfterEach
    void close() {
        // Teardown runs in reverse order of setup: the window's shell is disposed before the
        // connection closes and the server stops.
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    /**
     * Both sides use shop and the same connection details, with the two "{}" strings. The named
     * fields become the compare list when scope is SPECIFIC_FIELDS and the ignore list when scope
     * is IGNORE_FIELDS, and the other list stays empty; with ALL_FIELDS both are empty. A null
     * matchField leaves the match list empty, so matching rests on matchOnId alone.
     */
    private ComparisonOptions options(boolean matchOnId, String matchField, CompareScope scope, FieldEntry... fields) {
        FieldEntryList match = new FieldEntryList();
        if (matchField != null) {
            match.addField(new FieldEntry(matchField, FieldPathType.N_A));
        }
        FieldEntryList named = new FieldEntryList();
        List.of(fields).forEach(named::addField);
        return new ComparisonOptions(new CollectionSettings(connection.getDetails(), "shop", "people", "{}", "{}"),
                new CollectionSettings(connection.getDetails(), "shop", "people_copy", "{}", "{}"), matchOnId, match, scope,
                scope == CompareScope.SPECIFIC_FIELDS ? named : new FieldEntryList(),
                scope == CompareScope.IGNORE_FIELDS ? named : new FieldEntryList());
    }

    private QueryType tab(ComparisonOptions options) {
        // The options are turned into settings through TorbeTraSettings and loaded into a
        // ComparisonTabConfig, which creates the tab in the window's active folder, the same path
        // a restored tab takes.
        ComparisonTabConfig state = new ComparisonTabConfig();
        state.putAll(new TorbeTraSettings(options).toSettings());
        return state.createTab(new ParamBundle("parent", window.getActiveTabManager().getActiveFolder()));
    }

    private static void await(BooleanSupplier done) {
        Display display = Display.getDefault();
        // Polls for up to 10 seconds, dispatching SWT events so work posted to the UI thread can
        // finish. When no event is waiting, the thread sleeps until one arrives instead of
        // spinning.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // The condition is checked again after the loop, so running out of time fails with a
        // message instead of returning quietly.
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static ComparisonResult compare(QueryType tab) {
        // The old result is captured before the run, and completion is detected by reference
        // change, so even an identical outcome counts as a new result.
        ComparisonResult before = tab.result;
        tab.runComparison();
        await(() -> tab.result != before);
        return tab.result;
    }

    private static List<String> texts(List<DiffLine> lines) {
        return lines.stream().map(DiffLine::getText).toList();
    }

    /** The lines of the fields that differ in the first differing document. */
    private static List<String> differences(ComparisonResult result) {
        // Group index 2 is the third group, which is the Different group in the order Only in
        // source, Only in target, Different. Its first child is a document line, and the UNCHANGED
        // field lines below it are dropped.
        return texts(result.getLines().get(2).getChildren().get(0).getChildren().stream()
                .filter(line -> line.getState() != DiffState.UNCHANGED).toList());
    }

    @Test
    void documentsMatchedOnFieldsAreOnlyInSourceOnlyInTargetOrDifferentOutsideTheIgnoredFields() {
        // Documents are matched on name, not _id: Ann and Bob are on both sides, Cid is only in
        // the source and Dan only in the target. Since age is ignored, Bob (40 vs 41) counts as
        // equal, while Ann still differs in city.
        source.insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("age", 31).append("city", "Oslo"),
                new Document("_id", 2).append("name", "Bob").append("age", 40), new Document("_id", 3).append("name", "Cid")));
        target.insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("age", 30).append("city", "Rome"),
                new Document("_id", 2).append("name", "Bob").append("age", 41), new Document("_id", 4).append("name", "Dan")));
        QueryType tab = tab(options(false, "name", CompareScope.IGNORE_FIELDS, new FieldEntry("age", FieldPathType.FIELD_NAME)));
        ComparisonResult result = compare(tab);

        List<DiffLine> groups = result.getLines();
        assertEquals(List.of("Only in source (1)", "Only in target (1)", "Different (1)"), texts(groups));
        assertEquals(List.of("{\"name\": \"Cid\"}"), texts(groups.get(0).getChildren()));
        assertEquals(List.of("{\"name\": \"Dan\"}"), texts(groups.get(1).getChildren()));
        DiffLine ann = groups.get(2).getChildren().get(0);
        assertEquals("{\"name\": \"Ann\"}", ann.getText());
        // A changed field shows its source and target values joined by an arrow. Unchanged fields
        // such as _id and name still appear as children of the document line.
        assertEquals(List.of("_id: 1", "name: \"Ann\"", "city: \"Oslo\"  \u2192  \"Rome\""), texts(ann.getChildren()));
        assertEquals(DiffState.CHANGED, ann.getChildren().get(2).getState());
        assertEquals(1, result.getEqualCount(), "Bob differs only in the ignored age");
        assertEquals("1 only in source, 1 only in target, 1 different, 1 equal", result.describe());
    }

    @Test
    void differencesAreExportedOneRowADocumentWithTheChangedFields() throws Exception {
        // Matching on _id, document 2 is missing from the target and is exported as INSERTED,
        // while document 1 differs in age and is exported as CHANGED. The expected list puts the
        // inserted row first.
        source.insertMany(List.of(new Document("_id", 1).append("age", 31), new Document("_id", 2)));
        target.insertMany(List.of(new Document("_id", 1).append("age", 30)));
        QueryType tab = tab(options(true, null, CompareScope.ALL_FIELDS));
        compare(tab);
        assertEquals(List.of(new Document("key", "{\"_id\": 2}").append("difference", "INSERTED").append("changes", "_id: 2"),
                new Document("key", "{\"_id\": 1}").append("difference", "CHANGED").append("changes", "age: 31  \u2192  30")),
                tab.differences());
    }

    @Test
    void numbersNullsAndSpecifiedFieldsFollowTheOptions() {
        // The two sides differ in four ways: n is an int versus a long of equal value, d differs
        // by 1 in a million, x is null versus absent, and a.c is 1 versus 2. The nested a shows as
        // a bare line because its change sits in its children.
        source.insertOne(new Document("_id", 1).append("n", 5).append("d", 1000000.0).append("x", null)
                .append("a", new Document("b", 1).append("c", 1)));
        target.insertOne(new Document("_id", 1).append("n", 5L).append("d", 1000001.0).append("a", new Document("b", 1).append("c", 2)));
        QueryType tab = tab(options(true, null, CompareScope.ALL_FIELDS));
        // The options object is kept from the tab and changed in place between runs, so each
        // compare(tab) sees the latest settings.
        ComparisonOptions options = tab.options;
        assertEquals(List.of("n: 5  \u2192  NumberLong(5)", "d: 1000000.0  \u2192  1000001.0", "x: null", "a"),
                differences(compare(tab)));

        // With numbers compared by value and null treated as missing, the n and x lines drop out,
        // leaving d and a.
        options.setNumbersEqual(true);
        options.setNullAsMissing(true);
        assertEquals(List.of("d: 1000000.0  \u2192  1000001.0", "a"),
                differences(compare(tab)));
        // Turning numbersEqual off brings n back, while fuzzy doubles now hide the small gap in d.
        options.setNumbersEqual(false);
        options.setFuzzyDoubles(true);
        assertEquals(List.of("n: 5  \u2192  NumberLong(5)", "a"),
                differences(compare(tab)));

        // Only a.b is compared, and it is 1 on both sides, so the one document counts as equal
        // despite a.c.
        options.setCompareScope(CompareScope.SPECIFIC_FIELDS);
        options.getCompareFields().addField(new FieldEntry("a.b", FieldPathType.ABSOLUTE_PATH));
        assertEquals(1, compare(tab).getEqualCount(), "only a.b is compared");
    }

    @Test
    void synchronizingTheChosenDifferencesMakesTheTargetEqualTheSource() {
        // Matching on _id gives one difference of each kind and one equal document. Document 1
        // differs in address.city and has an extra note in the target, 3 is only in the source, 5
        // is only in the target, and 2 is equal.
        source.insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Oslo")),
                new Document("_id", 2).append("name", "Bob"), new Document("_id", 3).append("name", "Cid")));
        target.insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Rome"))
                        .append("note", "old"), new Document("_id", 2).append("name", "Bob"),
                new Document("_id", 5).append("name", "Eve")));
        QueryType tab = tab(options(true, null, CompareScope.ALL_FIELDS));
        ComparisonResult found = compare(tab);
        MongoAppController sync = MongoAppController.open(tab, found, tab.chosen());
        // The sync window lists the three chosen changes. Pressing its run button applies them and
        // reruns the comparison, and the wait ends once all three documents compare equal.
        assertEquals(3, sync.changesViewer.getTable().getItemCount());

        sync.runButton.notifyListeners(SWT.Selection, new Event());
        await(() -> tab.result != found && tab.result.getEqualCount() == 3);
        // The target must now hold exactly the source's documents, so document 5 was deleted and
        // note was removed from document 1.
        assertEquals(source.find().sort(new Document("_id", 1)).into(new ArrayList<>()),
                target.find().sort(new Document("_id", 1)).into(new ArrayList<>()));
        assertEquals("0 only in source, 0 only in target, 0 different, 3 equal", tab.result.describe());
        sync.shell.dispose();
    }

    @Test
    void aSyncOfSpecifiedFieldsChangesNoOtherField() {
        // Only a.b is compared, so the update sets the dotted path a.b alone, leaving a.c (9) and
        // z (2) in the target as they were.
        source.insertOne(new Document("_id", 1).append("a", new Document("b", 2).append("c", 1)).append("z", 1));
        target.insertOne(new Document("_id", 1).append("a", new Document("c", 9)).append("z", 2));
        QueryType tab = tab(options(true, null, CompareScope.SPECIFIC_FIELDS, new FieldEntry("a.b", FieldPathType.ABSOLUTE_PATH)));
        ComparisonResult found = compare(tab);
        assertEquals(new Document("$set", new Document("a.b", 2)), found.getEntries().get(0).getUpdate());

        MongoAppController sync = MongoAppController.open(tab, found, tab.chosen());
        sync.runButton.notifyListeners(SWT.Selection, new Event());
        await(() -> tab.result != found);
        assertEquals(new Document("_id", 1).append("a", new Document("c", 9).append("b", 2)).append("z", 2), target.find().first());
        sync.shell.dispose();
    }

    @Test
    void theTabIsSavedAndRestoredButNotWithoutALicence() {
        ComparisonOptions options = options(false, "name", CompareScope.IGNORE_FIELDS, new FieldEntry("age", FieldPathType.FIELD_NAME));
        options.getSourceSettings().setFilter("{\"age\": {\"$gt\": 20}}");
        options.setBatchSize(50);
        // The state saved from the tab is read back through SettingsMap.asSettings and must carry
        // the ComparisonTab type.
        SettingsMap saved = SettingsMap.asSettings(tab(options).getState().toSaved());
        assertEquals("ComparisonTab", saved.getType());

        // Creating through the ComparisonTabConfig's createTab restores the options, including the
        // source filter, the match field, the ignored field's path type and the batch size.
        ComparisonOptions restored = ((ComparisonTabConfig) saved).createTab(
                new ParamBundle("parent", window.getActiveTabManager().getActiveFolder())).options;
        assertEquals("{\"age\": {\"$gt\": 20}}", restored.getSourceSettings().getFilter());
        assertEquals("name", restored.getMatchFields().get(0).fieldName);
        assertEquals(FieldPathType.FIELD_NAME, restored.getIgnoredFields().get(0).pathType);
        assertEquals(50, restored.getBatchSize());
        // Opening the same saved map through its generic create call throws IllegalStateException
        // instead.
        assertThrows(IllegalStateException.class,
                () -> saved.create(new ParamBundle("parent", window.getActiveTabManager().getActiveFolder())),
                "without a licence for compare and sync a saved tab is not opened");
    }
}
