/*
 * Checks IndexManagerView against an in-memory MongoServer. It covers a text index with weights
 * and a language, a rebuild from an existing spec, a 2d index with bounds, a drop, and the
 * configuration that is saved when a build fails. Builds run in the background, so build pumps the
 * display until view.building turns false or 5 seconds pass, and spec reads the server's index
 * list back by name. Each test gets a temporary app.data.dir, a shop.items collection with one
 * document, and a view opened on it.
 */
package t3.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.geoindex.IndexOptionsEditor;
import t3.eldanex.gui.geoindex.TextIndexOptionsPanel;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.version.Version;

class IndexManagerViewTest {

    private MongoServer server;
    private Connection connection;
    private Shell shell;
    private IndexManagerView view;

    @BeforeEach
    void open(@TempDir Path dataDir) {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        // The insert creates items before the view opens on it.
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("title", "red chair").append("body", "oak"));
        shell = new Shell(Display.getDefault());
        view = IndexManagerView.open(shell, connection, "shop", "items");
    }

    @AfterEach
    void close() {
        shell.dispose();
        connection.close();
        server.shutdownNow();
    }

    /**
     * existing names the index being replaced and is null for a new one, and retry marks a rebuild
     * of a saved failed configuration. After 5 seconds the loop returns even if the build is still
     * running, and the assertions that follow then fail.
     */
    private void build(IndexDefinition definition, String existing, boolean retry) {
        view.build(definition, existing, retry);
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 5000;
        while (view.building && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Linear search over listIndexes. Returns null when no index has that name.
     */
    private Document spec(String name) {
        for (Document index : view.collection().listIndexes()) {
            if (name.equals(index.getString("name"))) {
                return index;
            }
        }
        return null;
    }

    @Test
    void aTextIndexIsBuiltRebuiltAndDroppedWithItsOptions() {
        IndexDefinition definition = new IndexDefinition();
        definition.setKeys(new Document("title", "text").append("body", "text"));
        // The editor gets a 5.0.0 version and a field tree built from no samples. The panel loads
        // the definition, and the weights 10 and 2 reach the definition through addField, as the
        // built index shows.
        IndexOptionsEditor editor = new IndexOptionsEditor(shell, definition, Version.parse("5.0.0"),
                TransformationNode.fromSamples("id", "shop", "items", List.of()), false);
        TextIndexOptionsPanel panel = new TextIndexOptionsPanel();
        panel.createControl(editor, shell);
        definition.setDefaultLanguage("french");
        panel.loadOptions(definition);
        panel.addField("title", 10);
        panel.addField("body", 2);

        build(definition, null, false);
        // The default name joins each key with its type by underscores, giving
        // title_text_body_text.
        Document built = spec("title_text_body_text");
        assertEquals(new Document("title", 10).append("body", 2), built.get("weights"));
        assertEquals("french", built.get("default_language"));

        // Rebuilding from the built spec under its existing name must leave an identical index.
        build(IndexDefinition.fromSpec(built), "title_text_body_text", false);
        assertEquals(built, spec("title_text_body_text"));

        IndexDefinition geo = new IndexDefinition();
        geo.setKeys(new Document("spot", "2d"));
        geo.setLowerBound(-10.0);
        geo.setUpperBound(10.0);
        geo.setBitPrecision(20);
        build(geo, null, false);
        // min, max and bits come back as set through the bounds and the precision.
        assertEquals(List.of(-10.0, 10.0, 20), List.of(spec("spot_2d").get("min"), spec("spot_2d").get("max"), spec("spot_2d").get("bits")));

        view.collection().dropIndex("title_text_body_text");
        // The drop happens outside the view, so reload is called before the index list is read
        // again.
        view.reload();
        assertNull(spec("title_text_body_text"));
    }

    @Test
    void aFailedBuildIsSavedAndItsRetryRemovesIt() {
        IndexDefinition first = new IndexDefinition();
        first.setKeys(new Document("title", 1));
        build(first, null, false);
        IndexDefinition clash = new IndexDefinition();
        clash.setName("title_1");
        clash.setKeys(new Document("body", 1));
        // The name title_1 is already used with other keys, so this build fails. Its configuration
        // is saved through MongoAppController and shows as a second top-level row in the tree.
        build(clash, null, false);

        IndexInfo saved = MongoAppController.getInstance().load(connection, "shop", "items");
        assertEquals(new Document("body", 1), saved.getKeys());
        assertEquals(2, view.treeViewer.getTree().getItemCount(), "the indexes and the failed configuration");

        IndexDefinition retry = IndexDefinition.fromSpec(saved.getSpec());
        retry.setName("body_1");
        // Retrying under a free name with retry true builds body_1 and removes the saved
        // configuration.
        build(retry, null, true);
        assertNull(MongoAppController.getInstance().load(connection, "shop", "items"));
        assertEquals(new Document("body", 1), spec("body_1").get("key"));
    }
}
