/*
 * The top node of a document: a ContainerNode of type DOCUMENT whose document link points to
 * itself. Its reference string names one of its children as the target, which the reference
 * helpers on DocumentNode reach through getTargetNode. Adding a child marks the root modified,
 * sorting keeps a leading reference child in place, and copying rebuilds the root from copies of
 * its children.
 */
package utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.Evaluator;

public class DocumentRoot extends ContainerNode
{
    private String bEb; // Dot Notation: field.field.field...
    private int bOn;
    /**
     * Set true by addChild and read by isModified; volatile, so a flag set on one thread is seen
     * by readers on others.
     */
    protected volatile boolean bOo = false;

    public boolean bOp = false;

    public DocumentRoot()
    {
        this("", "");
    }

    public DocumentRoot(String name, String reference)
    {
        super(name);
        this.bEb = reference;
        // Pointing the document link at itself makes isDocument true for the root.
        this.bOs = this;
        this.type = FieldType.DOCUMENT;
        this.bOn = 0;
    }

    // Referenced Type
    public DocumentNode getTargetNode()
    {
        // Passes the whole reference string to getChild rather than resolve, so it is not split at
        // dots here; a missing child gives null, and the value helpers below then return null too.
        return getChild(bEb);
    }

    public Object getTargetValue()
    {
        DocumentNode node = getTargetNode();
        if (node == null) return null;
        return node.getValue();
    }

    public Object evaluateTarget(Evaluator evaluator)
    {
        DocumentNode node = getTargetNode();
        if (node == null) return null;
        return node.evaluate(evaluator);
    }

    public String getReference()
    {
        return bEb;
    }

    /** The value of the top-level field of that name, or null when there is none. */
    public Object get(String name)
    {
        return getFieldValue(name);
    }

    /** The top-level field of that name, or null when there is none. */
    public DocumentNode getField(String name)
    {
        return findField(name);
    }

    // Helpers
    @SuppressWarnings("unchecked")
    public List collectByType(FieldType type, boolean subDocuments)
    {
        // Top Level
        List list = ((List<DocumentNode>) getChildren()).stream().filter(child -> child.getType() == type).collect(Collectors.toList());

        if (subDocuments)
        {
            // dig into the nested Groups
            for (DocumentNode node : ((List<DocumentNode>) getChildren()).stream().filter(child -> child instanceof GroupNode).collect(Collectors.toList()))
            {
                list.addAll(((GroupNode) node).collectOfType(type));

            }
        }
        return list;
    }

    @Override
    protected void sortFields()
    {
        // The children are stored as a list in value; they are copied into a new bOK array, which
        // is sorted with bOL while the list itself keeps its order.
        ArrayList values = (ArrayList) value;
        bOK = new DocumentNode[0];
        bOK = (DocumentNode[]) values.toArray(bOK);

        int length = values.size();
        int offset = 0;
        // Sorting starts at index 1 only when the first child's name equals the reference:
        // children [ref, z, a] with reference ref keep ref at index 0 and sort only z and a.
        if (!values.isEmpty() && (((DocumentNode) values.get(0)).name.equals(bEb)))
        {
            offset = 1;  // Exclude the reference child from the sort
        }
        Arrays.sort(this.bOK, offset, length, bOL);
    }

    @Override
    public void addChild(DocumentNode node)
    {
        // Every add marks the root, including those made by deepCopy.
        bOo = true;
        super.addChild(node);
    }

    public void setReference(String reference)
    {
        this.bEb = reference;
    }

    public int getLevel()
    {
        return bOn;
    }

    public void setLevel(int level)
    {
        this.bOn = level;
    }

    public boolean isModified()
    {
        return bOo;
    }

    @Override
    public String getPath()
    {
        return "";
    }

    @SuppressWarnings("unchecked")
    public DocumentRoot deepCopy()
    {
        // Copies reference and name, then adds each child's shallowCopy through addChild, so a
        // copy with children reports isModified true; level and bOp stay at their defaults.
        DocumentRoot copy = new DocumentRoot();
        copy.bEb = bEb;
        copy.bOs = copy;
        copy.name = name;

        for (DocumentNode node : (List<DocumentNode>) getChildren())
        {
            copy.addChild(node.shallowCopy());
        }
        return copy;
    }

    /**
     * Same scheme as DocumentNode.registerConverters: a type alias and three alias names for each
     * of the four fields, with one shared try, so the first missing field stops the rest.
     */
    public static void registerConverters(XStream xstream)
    {
        // Aliasing
        xstream.aliasType("t3.utils.document.g", DocumentRoot.class);

        try
        {
            xstream.aliasField("aWq", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bEb").getName());
            xstream.aliasField("bge", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOn").getName());
            xstream.aliasField("bgf", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOo").getName());
            xstream.aliasField("bgg", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOp").getName());
            xstream.aliasField("aXs", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bEb").getName());
            xstream.aliasField("bhg", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOn").getName());
            xstream.aliasField("bhh", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOo").getName());
            xstream.aliasField("bhi", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOp").getName());
            xstream.aliasField("aXO", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bEb").getName());
            xstream.aliasField("bhI", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOn").getName());
            xstream.aliasField("bhJ", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOo").getName());
            xstream.aliasField("bhK", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bOp").getName());
        }
        catch (NoSuchFieldException t)
        {
            Logger.error(t, "Field not found");
        }
    }

    @Override
    public DocumentNode shallowCopy()
    {
        // Copying a root always rebuilds it through deepCopy.
        return deepCopy();
    }

}
