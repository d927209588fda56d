/*
 * Builds a query through the query builder's API against five items in an in-memory MongoDB, then
 * checks the generated filter and the names that the built query returns. It then saves the
 * builder's state into a new builder and loads a query that begins with a text search. Every
 * callback given to the builders is a no-op, so only their text outputs and item counts are
 * checked.
 */
package t3.eldanex.mongodb.querybuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.query.model.QueryDefinition;

class QueryBuilderTest {

    @Test
    void builtQueryFindsTheRightDocuments() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            MongoCollection<Document> items = client.getDatabase("shop").getCollection("items");
            // Each row is name, status and qty; qty is parsed into an integer.
            String[][] rows = {{"pen", "A", "5"}, {"ink", "B", "12"}, {"pad", "A", "30"}, {"cap", "A", "8"}, {"box", "C", "20"}};
            for (String[] r : rows) items.insertOne(new Document("name", r[0]).append("status", r[1]).append("qty", Integer.parseInt(r[2])));

            QueryBuilder builder = QueryBuilder.create(shell, q -> {}, p -> {}, s -> {}, () -> {});
            QueryGroup query = builder.getQueryGroup();
            // A top-level status = A condition, plus a nested OR group requiring qty > 10 or a
            // name in the list.
            query.addCondition(QueryCondition.create("status", "$eq", "A"), false, true);
            QueryGroup either = query.addGroup(LogicalOperator.OR);
            either.addCondition(QueryCondition.create("qty", "$gt", "10"), false, true);
            // The $in value is typed as a comma-separated list of quoted strings, and the expected
            // filter shows it becomes an array.
            either.addCondition(QueryCondition.create("name", "$in", "\"pen\", \"ink\""), false, true);
            // The result order, pad (qty 30) before pen (qty 5), shows that this sort on qty is
            // descending.
            builder.getSortPanel().addSort("qty", false, false, true);
            builder.getProjectionPanel().addProjection("name", t3.eldanex.mongodb.gui.querybuilder.model.ProjectionType.INCLUDE, null, false, true);

            QueryDefinition definition = QueryDefinition.create("", "").withQuery(builder.getQueryText(), builder.getProjectionText(), false)
                    .withSort(builder.getSortText());
            assertEquals(Document.parse("{status: 'A', $or: [{qty: {$gt: 10}}, {name: {$in: ['pen', 'ink']}}]}"), definition.getQuery());
            List<Object> names = definition.run(items).into(new ArrayList<>()).stream().map(d -> d.get("name")).collect(Collectors.toList());
            // Worked example: status A matches pen 5, pad 30 and cap 8. Pad passes qty > 10, pen
            // passes the name list, and cap fails both, so two names remain.
            assertEquals(List.of("pad", "pen"), names);

            // a saved state fills a new builder with the same query
            QueryBuilderState state = builder.saveState();
            // The ParamBundle takes name/value pairs: the parent shell and four callbacks, all
            // no-ops here.
            QueryBuilder restored = (QueryBuilder) state.create(new t3.utils.state.ParamBundle("parent", shell, "setQueryBase",
                    (java.util.function.Consumer<Object>) q -> {}, "setQueryProjection", (java.util.function.Consumer<Object>) q -> {},
                    "setQuerySort", (java.util.function.Consumer<Object>) q -> {}, "runQuery", (Runnable) () -> {}));
            assertEquals(builder.getQueryText(), restored.getQueryText());
            // Two items: the status condition and the OR group.
            assertEquals(2, restored.getQueryGroup().getItems().size());

            // a loaded query keeps the conditions that follow its text search
            restored.load(QueryDefinition.create("", "").withQuery(Document.parse("{$text: {$search: 'pen'}, status: 'A'}")));
            // The item count matches the two keys of the loaded filter.
            assertEquals(2, restored.getQueryGroup().getItems().size());
        } finally {
            shell.dispose();
            server.shutdown();
        }
    }
}
