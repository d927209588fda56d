/*
 * Tests AggregationStageEditor and its AggregationBuilder on 40 orders in an in-memory MongoDB
 * server, with a pipeline of $match, $group and $sort set up before each test. The tests drive the
 * builder directly and wait on stage tabs until their results arrive. They cover running the whole
 * pipeline, each stage's input and output, field suggestions, the server's error dialog, stage
 * moves, copying and pasting the query text, saving and restoring, and the AI helper's pipeline
 * answer.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelper.ui.AiHelperTest;
import t3.eldanex.mongodb.assist.aggregation.SuggestionProvider;
import t3.stubs.AiStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.llm.LlmProvider;
import t3.utils.mongo.query.context.ConnectionInfo;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.aq.tabs.TabContentComposite;

class AggregationBuilderTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private AggregationStageEditor editor;
    private AggregationBuilder builder;

    @BeforeEach
    void start() {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        String[] customers = { "ann", "bob", "cid", "dan" };
        // Status is A when i is a multiple of 3, giving 13 orders (3, 6, … 39); customer cycles on
        // i % 4 with 0 ann, 1 bob, 2 cid, 3 dan; qty equals i.
        for (int i = 1; i <= 40; i++) {
            connection.getDatabase("shop").getCollection("orders")
                    .insertOne(new Document("status", i % 3 == 0 ? "A" : "B").append("customer", customers[i % 4]).append("qty", i));
        }
        window = AppWindow.create(Display.getDefault());
        editor = new AggregationStageEditor(window.getShellInstance(), connection, "shop", "orders", null);
        builder = editor.builder;
        builder.insert(0, new StageEntry("$match", "{status: \"A\"}"), null);
        // For the A orders the group yields dan 3+15+27+39 = 84, ann 12+24+36 = 72, bob 9+21+33 =
        // 63 and cid 6+18+30 = 54, so the sorted output has four rows with dan first.
        builder.insert(1, new StageEntry("$group", "{\n  _id: \"$customer\",\n  total: { $sum: \"$qty\" }\n}"), null);
        builder.insert(2, new StageEntry("$sort", "{total: -1}"), null);
    }

    @AfterEach
    void stop() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 5000;
        // Pumps the default display's events for up to five seconds, then asserts, so a timeout
        // fails with "timed out".
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /** The first column of the documents the stage's pane shows, once they have come. */
    private List<String> shown(int stage, int pane) {
        AggregationStageTab tab = builder.getTab(builder.stages.get(stage));
        // The tests pair pane 0 with showInput and pane 1 with showOutput; the field picks the
        // pane whose documents getActivePaneDocs returns.
        tab.maximizedPane = pane;
        waitFor(tab::hasResults);
        return java.util.Arrays.stream(tab.getActivePaneDocs().getTree().getItems()).map(item -> item.getText(0))
                .collect(Collectors.toList());
    }

    @Test
    void pipelineRunsOnTheServerIntoTheOutputOfItsLastIncludedStage() {
        builder.runPipeline();
        // Running the pipeline selects its last included stage, here $sort, whose output is the
        // four sorted totals.
        assertEquals(builder.stages.get(2), builder.getSelectedStage());
        List<String> output = shown(2, 1);
        assertEquals(4, output.size());
        assertTrue(output.get(0).contains("dan"), output.toString());

        // a stage left out of the pipeline is skipped; the last included one shows the result
        builder.setStageEnabled(builder.stages.get(2), false);
        // With $sort excluded, $group is now the last included stage and still gives the four
        // customer totals.
        builder.runPipeline();
        assertEquals(builder.stages.get(1), builder.getSelectedStage());
        assertEquals(4, shown(1, 1).size());
    }

    @Test
    void stageInputIsTheOutputOfTheIncludedStagesBeforeIt() {
        builder.showInput(1);
        // The input of $group is the 13 A orders and its output the four totals; with $match
        // disabled, its input becomes all 40 orders.
        assertEquals(13, shown(1, 0).size());
        builder.showOutput(1);
        assertEquals(4, shown(1, 1).size());

        builder.setStageEnabled(builder.stages.get(0), false);
        builder.showInput(1);
        assertEquals(40, shown(1, 0).size());
    }

    @Test
    void fieldSuggestionsOfAStageComeFromTheStagesBeforeIt() {
        // as a stage's tab makes it: the stage's index and the builder's stages
        SuggestionProvider afterGroup = new SuggestionProvider(new ConnectionInfo(connection, "shop"), () -> "shop", () -> "orders",
                () -> new Pair<>(2, builder.stages));
        assertTrue(afterGroup.getSuggestions("t", "{t").contains("total"));
        assertFalse(afterGroup.getSuggestions("q", "{q").contains("qty"));
        // Index 1 ($group) sees the order fields passed on by $match, so $customer and $qty are
        // offered but $total, made by the group itself, is not.
        SuggestionProvider group = new SuggestionProvider(new ConnectionInfo(connection, "shop"), () -> "shop", () -> "orders",
                () -> new Pair<>(1, builder.stages));
        List<String> values = group.getSuggestions("$", "{_id: $");
        assertTrue(values.containsAll(List.of("$customer", "$qty")), values.toString());
        assertFalse(values.contains("$total"));
        group.close();
        afterGroup.close();
    }

    @Test
    void serverRefusalIsShownWithTheServersReplyAsJson() {
        // An unknown operator on the last stage makes the server refuse the pipeline.
        builder.stages.get(2).setOperator("$bogus");
        Display display = Display.getDefault();
        StringBuilder seen = new StringBuilder();
        // The one-element array lets the lambda reschedule itself, since a lambda cannot refer to
        // itself; every 50 ms it looks for the shell titled "Aggregation", gathers its styled
        // texts and closes it.
        Runnable[] look = new Runnable[1];
        look[0] = () -> {
            for (Shell shell : display.getShells()) {
                if ("Aggregation".equals(shell.getText())) {
                    collectTexts(shell, seen);
                    shell.close();
                    return;
                }
            }
            display.timerExec(50, look[0]);
        };
        display.timerExec(50, look[0]);
        // The watcher is started before showOutput, so the dialog is caught whenever it opens.
        builder.showOutput(2);
        waitFor(() -> seen.length() > 0);
        assertTrue(seen.toString().contains("\"errmsg\""), seen.toString());
        assertTrue(seen.toString().contains("The server could not run the pipeline: "), seen.toString());
        AggregationStageTab tab = builder.getTab(builder.stages.get(2));
        // After the refusal the tab has a results pane but no results in it.
        assertTrue(tab.hasResultsPane() && !tab.hasResults());
    }

    private static void collectTexts(Composite parent, StringBuilder texts) {
        for (Control child : parent.getChildren()) {
            // StyledText is itself a Composite, so the else keeps its inner children from being
            // searched a second time.
            if (child instanceof StyledText) {
                texts.append(((StyledText) child).getText()).append('\n');
            } else if (child instanceof Composite) {
                collectTexts((Composite) child, texts);
            }
        }
    }

    private List<String> operators() {
        // Each stage becomes its 1-based position followed by its operator, such as "2$group", so
        // one list checks both the order and the numbering.
        return builder.stages.stream().map(s -> s.getPosition() + s.getOperator()).collect(Collectors.toList());
    }

    @Test
    void stagesMoveAndDropOntoTheStageWhosePlaceTheyTake() {
        StageEntry sort = builder.stages.get(2);
        // Moving $sort up puts it above $group: $match, $sort, $group.
        new MoveUpListener(builder, sort).widgetSelected(null);
        assertEquals(List.of("1$match", "2$sort", "3$group"), operators());
        // a stage dropped on the first one: the drop adapter asks to move it after index -1
        builder.moveStage(1, -1);
        // moveStage(1, -1) moves the stage at index 1, $sort, to the front.
        assertEquals(List.of("1$sort", "2$match", "3$group"), operators());
        // Two moves down take $sort from first place to last.
        new MoveDownListener(builder, sort).widgetSelected(null);
        new MoveDownListener(builder, sort).widgetSelected(null);
        assertEquals(List.of("1$match", "2$group", "3$sort"), operators());
        // Folder item 2 follows the move: its data, its control and its "3: $sort" title all
        // belong to $sort.
        assertEquals(sort, editor.stageFolder.getItem(2).getData());
        assertEquals(builder.getTab(sort), editor.stageFolder.getItem(2).getControl());
        assertEquals("3: $sort", editor.stageFolder.getItem(2).getText());
    }

    @Test
    void aggregateQueryCopiedToTheClipboardPastesBackAsTheSameStages() {
        // $sort is excluded, so the copied query text leaves it out.
        builder.setStageEnabled(builder.stages.get(2), false);
        builder.copyQuery();
        String query = builder.getQueryText();
        assertTrue(query.startsWith("db.getCollection(\"orders\").aggregate(\n"), query);
        assertFalse(query.contains("$sort"), query);

        // Clearing leaves a single $match stage; the paste replaces it with the two copied stages,
        // parsed back into the same stage documents.
        builder.clear();
        assertEquals(List.of("1$match"), operators());
        builder.pasteQuery();
        assertEquals(List.of("1$match", "2$group"), operators());
        assertEquals(new Document("$group", new Document("_id", "$customer").append("total", new Document("$sum", "$qty"))),
                builder.stages.get(1).toStage());
        assertEquals(new Document("$match", new Document("status", "A")), builder.stages.get(0).toStage());

        // parseQuery also accepts a bare array of stages; it throws IllegalArgumentException for a
        // find call and for a stage document holding two operators.
        assertEquals(List.of("$limit"), AggregationBuilder.parseQuery("[{$limit: 5}]").stream().map(StageEntry::getOperator)
                .collect(Collectors.toList()));
        assertThrows(IllegalArgumentException.class, () -> AggregationBuilder.parseQuery("db.orders.find({})"));
        assertThrows(IllegalArgumentException.class, () -> AggregationBuilder.parseQuery("[{$match: {}, $limit: 1}]"));
    }

    @Test
    void savedEditorComesBackWithItsStagesAndTheirLayout() {
        ConnectionRegistry.getInstance().register(connection);
        // The state set here, with $group disabled, $sort's tab split vertically and $sort
        // selected, must survive the trip through saved settings.
        builder.setStageEnabled(builder.stages.get(1), false);
        builder.getTab(builder.stages.get(2)).applyOrientation(false);
        builder.selectStage(builder.stages.get(2));

        // toSaved, fromSaved and asSettings take the state through its saved form, and findContent
        // builds a new editor from it with the window's shell as parent.
        SettingsMap saved = SettingsMap.asSettings(SettingsMap.fromSaved(editor.getState().toSaved()));
        AggregationStageEditor restored = (AggregationStageEditor) ReadyAware.findContent(TabContentComposite.class, saved,
                new ParamBundle("parent", window.getShellInstance()));
        assertEquals(List.of("1$match", "2$group", "3$sort"),
                restored.builder.stages.stream().map(s -> s.getPosition() + s.getOperator()).collect(Collectors.toList()));
        assertFalse(restored.builder.stages.get(1).isEnabled());
        assertEquals("{total: -1}", restored.builder.stages.get(2).getSpecification());
        assertEquals(restored.builder.stages.get(2), restored.builder.getSelectedStage());
        // applyOrientation(false) on the original comes back as horizontalSplit false.
        assertFalse(restored.builder.getTab(restored.builder.stages.get(2)).horizontalSplit);
    }

    @Test
    void aiHelperAsksForAPipelineOnTheCollectionsFieldsAndItsAnswerReplacesTheStages() throws Exception {
        AiStandIn standIn = AiStandIn.start(0, "secret");
        try {
            AiHelperTest.use(standIn, LlmProvider.OPENAI, "secret");
            editor.aiHelper.getInput().setPromptText("orders with qty over 30");
            AiHelperTest.find(editor.aiHelper, org.eclipse.swt.widgets.Button.class).stream().filter(b -> "Send".equals(b.getText()))
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            // Two messages are expected: the prompt and the reply.
            AiHelperTest.waitFor(() -> editor.aiHelper.getPanel().getMessages().size() == 2);
            // the stand-in answers a pipeline when the prompt asks for one, on the fields the collection has
            assertEquals("[{\"$match\":{\"qty\":{\"$gt\":30}}}]", editor.aiHelper.getPanel().getMessages().get(1).getText());

            // Change pipeline replaces every stage with the reply's single $match on qty > 30.
            AiHelperTest.toolItem(editor.aiHelper, "Change pipeline").notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("1$match"), operators());
            assertEquals(new Document("$match", new Document("qty", new Document("$gt", 30))), builder.stages.get(0).toStage());
        } finally {
            standIn.stop();
            AiHelperTest.forgetSettings();
        }
    }
}
