/*
 * Drives FieldTreeController on a TransformationNode built from one sample document and checks the
 * documents its edits produce through root.transform. Renames go through
 * NameEditingSupport.setValue, as a cell edit would, and each rename the controller reports is
 * recorded as "old -> new" in renames. transform returns a list because unwinding an array field
 * can turn one source document into several documents, or into none.
 */
package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import utils.document.FieldType;

class FieldTreeControllerTest {

    private Shell shell;
    private FieldTreeController tree;
    private TransformationNode root;
    private final List<String> renames = new ArrayList<>();
    /**
     * The one sample has a text age, an array and a nested document, so type change, unwind and
     * nested renames each have a field to work on.
     */
    private final Document source = new Document("_id", 1).append("name", "Ann").append("age", "41")
            .append("tags", List.of("a", "b")).append("addr", new Document("city", "Oslo"));

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        tree = new FieldTreeController(shell);
        root = TransformationNode.fromSamples("id", "db", "people", List.of(source));
        tree.setInput(root);
        tree.setRenameListener((oldPath, newPath) -> renames.add(oldPath + " -> " + newPath));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private FieldNode field(String path) {
        return (FieldNode) root.resolve(path);
    }

    private void rename(String path, String name) {
        // Creates a new editing support for each call, pointed at the controller's own viewer.
        new NameEditingSupport(tree, tree.treeViewer).setValue(field(path), name);
    }

    @Test
    void renamedFieldsAreWrittenUnderTheirNewName() {
        rename("name", "fullName");
        rename("addr.city", "town");
        assertEquals(List.of(new Document("_id", 1).append("fullName", "Ann").append("age", "41")
                .append("tags", List.of("a", "b")).append("addr", new Document("town", "Oslo"))), root.transform(source));
        assertEquals(List.of("name -> fullName", "addr.city -> addr.town"), renames);
        // knownNames holds full paths, so the nested rename appears as addr.town.
        assertEquals(true, tree.knownNames.contains("addr.town"));

        // a nested field named like the renamed one keeps its name
        rename("addr.town", "fullName");
        rename("fullName", "name");
        assertEquals(new Document("fullName", "Oslo"), root.transform(source).get(0).get("addr"));
    }

    @Test
    void aChangedTypeConvertsTheValuesAndTheIdKeepsItsType() {
        // "41" parses to the int 41. "Ann" does not parse, so name is written with its key kept
        // and a null value.
        tree.changeType(field("age"), FieldType.NUMBER_INT);
        tree.changeType(field("name"), FieldType.NUMBER_INT);
        Document written = root.transform(source).get(0);
        assertEquals(41, written.get("age"));
        assertEquals(true, written.containsKey("name") && written.get("name") == null, "text that is no number becomes null");
        // _id cannot be edited through NonKeyFieldEditingSupport, so its type cannot be changed
        // there.
        assertFalse(new NonKeyFieldEditingSupport(tree, tree.treeViewer).canEdit(field("_id")));
    }

    @Test
    void groupMoveUnwindAndRemoveUnusedShapeTheDocuments() {
        tree.setSelection(new StructuredSelection(List.of(field("name"), field("age"))));
        tree.groupSelected();
        // groupSelected places the new group as root's second child, right after _id.
        FieldNode group = (FieldNode) root.getChildren().get(1);
        tree.editFinished.run(); // the cell editor tells its listeners before the value is set
        new NameEditingSupport(tree, tree.treeViewer).setValue(group, "person");
        // Drains the events already queued without sleeping, and stops as soon as the queue is
        // empty.
        while (Display.getDefault().readAndDispatch()) {
            // the group takes its fields once the events at hand are done
        }
        // Moving city to root and unchecking addr lets removeUnused drop addr. runAction on tags
        // then unwinds the array into one document per element, with the element under
        // extractedValue.
        tree.moveFields(List.of(field("addr.city")), root);
        tree.treeViewer.setChecked(field("addr"), false);
        tree.removeUnused();
        tree.setSelection(new StructuredSelection(field("tags")));
        tree.runAction();

        Document person = new Document("name", "Ann").append("age", "41");
        assertEquals(List.of(new Document("person", person).append("extractedValue", "a").append("city", "Oslo"),
                new Document("person", person).append("extractedValue", "b").append("city", "Oslo")), root.transform(source));
        // The group's own report has an empty old path because it had no earlier name. It is
        // followed by one report for each field moved into it, then the move of city.
        assertEquals(List.of(" -> person", "name -> person.name", "age -> person.age", "addr.city -> city"), renames);
        assertEquals(List.of(), root.transform(new Document("_id", 2).append("tags", null)), "a null array gives no document");
    }
}
