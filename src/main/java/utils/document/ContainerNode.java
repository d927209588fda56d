package utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.pmw.tinylog.Logger;

/**
 * A container node.
 */
public class ContainerNode extends GroupNode {

    /**
     * Cached sorted array of the fields. The field name is looked up by
     * reflection in {@link #registerConverters(XStream)}.
     */
    protected DocumentNode[] bOK = null;

    /**
     * The comparator for sorting the field array. The field name is looked
     * up by reflection in {@link #registerConverters(XStream)}.
     */
    protected FieldComparator bOL = new FieldComparator();

    /**
     * Constructor.
     * @param name the field name
     */
    public ContainerNode(final String name) {
        super(name, FieldType.OBJECT);
        value = new ArrayList();
    }

    /**
     * Constructor.
     * @param parent the parent node
     * @param name the field name
     */
    public ContainerNode(
            final DocumentNode parent,
            final String name) {
        super(parent, name, FieldType.OBJECT);
        value = new ArrayList();
    }

    /**
     * Constructor.
     * @param parent the parent node
     * @param name the field name
     * @param type the field type
     */
    public ContainerNode(
            final DocumentNode parent,
            final String name,
            final FieldType type) {
        super(parent, name, type);
        value = new ArrayList();
    }

    /**
     * Add a field to the map.
     * @param node the field to add
     */
    public void addField(final DocumentNode node) {
        final ArrayList fields = (ArrayList) value;
        insertField(fields.size(), node);
    }

    /**
     * Insert a new node at a given index.
     * @param index the location in the map
     * @param node the field node
     */
    public void insertField(final int index, final DocumentNode node) {
        node.bOt = this;
        node.bOs = bOs;
        // The child shares this node's root rather than being rooted here.
        node.bOv = bOv;

        final ArrayList fields = (ArrayList) value;
        // The index must be within 0..size, or ArrayList throws IndexOutOfBoundsException.
        fields.add(index, node);
        // Every change to the list must null bOK, or getSortedFields keeps returning the old
        // order.
        this.bOK = null;
    }

    /**
     * Replace an existing node with a new node.
     * @param existing the existing node to replace
     * @param replacement the replacement node
     * @return true if there was an existing node
     */
    public boolean replaceField(final DocumentNode existing,
            final DocumentNode replacement) {
        final ArrayList fields = (ArrayList) value;

        for (int c = 0, size = fields.size(); c < size; ++c) {
            // Identity match; only the first occurrence is replaced.
            if (fields.get(c) == existing) {
                replacement.bOt = this;
                replacement.bOs = bOs;
                replacement.bOv = bOv;

                this.bOK = null;
                fields.set(c, replacement);

                return true;
            }
        }

        return false;
    }

    /**
     * Remove a field from the map.
     * @param field the field to remove
     * @return true if field removed
     */
    public boolean removeField(final DocumentNode field) {
        // The cache is dropped even when the node is not in the list.
        this.bOK = null;

        final ArrayList fields = (ArrayList) value;
        // ArrayList.remove(Object) uses equals and removes only the first equal entry.
        return fields.remove(field);
    }

    /**
     * Same as {@link #removeField(DocumentNode)}.
     * @param child the field to remove
     * @return true if field removed
     */
    public boolean removeChild(final DocumentNode child) {
        return removeField(child);
    }

    /**
     * Remove the first field that matches a given field name.
     * @param name the name to find
     * @return true if the field was found and removed
     */
    public boolean removeFieldByName(final String name) {
        final ArrayList fields = (ArrayList) value;

        for (int c = 0, size = fields.size(); c < size; ++c) {
            final DocumentNode field = (DocumentNode) fields.get(c);

            // Only the first field with this name is removed; later duplicates remain.
            if (field.getName().equals(name)) {
                fields.remove(c);
                this.bOK = null;
                return true;
            }
        }

        return false;
    }

    /**
     * Get the value of a named field.
     * @param name the field name
     * @return the value or null if field not found
     */
    public Object getFieldValue(final String name) {
        final DocumentNode node = findField(name);

        if (node == null) {
            return null;
        } else {
            return node.getValue();
        }
    }

    /**
     * Find a field's value by name.
     * @param name the field name
     * @return an optional value
     */
    public Optional findValueOptional(final String name) {
        final DocumentNode node = findField(name);

        if (node == null) {
            return Optional.empty();
        } else {
            // A field present with a null value also gives an empty Optional, so absence and null
            // look the same.
            return Optional.ofNullable(node.getValue());
        }
    }

    /**
     * Find the string value of a named node.
     * @param fieldName the field name
     * @return an optional string value or an empty optional if the field
     *      is not found
     */
    public Optional findStringValue(final String fieldName) {
        final DocumentNode field = findField(fieldName);

        if (field == null) {
            return Optional.empty();
        } else {
            // A null value gives an empty Optional. A non-String value makes
            // the cast throw ClassCastException.
            return Optional.ofNullable(String.class.cast(field.getValue()));
        }
    }

    /**
     * Add a child node.
     * @param child the node to add
     */
    @Override
    public void addChild(final DocumentNode child) {
        addField(child);
    }

    /**
     * Get the field list.
     * @return a list of fields
     */
    @Override
    public List getChildren() {
        // This is the live list. Edits made through it do not clear bOK, so the sorted array can
        // go stale.
        return (List) value;
    }

    /**
     * Get an array of the fields, sorted with the field comparator.
     * @return the sorted field array
     */
    public DocumentNode[] getSortedFields() {
        if (this.bOK == null) {
            sortFields();
        }

        // The cached array itself is returned. Writing into it changes what later calls see until
        // the cache is rebuilt.
        return this.bOK;
    }

    /**
     * Build the sorted array of fields.
     */
    protected void sortFields() {
        final DocumentNode[] empty = {};
        this.bOK = empty;

        final ArrayList fields = (ArrayList) value;

        // Passing a typed zero-length array makes toArray return a DocumentNode[]. The no-argument
        // form returns Object[], and the cast would fail.
        this.bOK = (DocumentNode[]) fields.toArray(
                this.bOK);

        // Arrays.sort on objects is stable, so fields the comparator ranks equal keep their list
        // order.
        Arrays.sort(this.bOK, this.bOL);
    }

    /**
     * Does this node have children?
     * @return true if it has children
     */
    @Override
    public boolean hasChildren() {
        final ArrayList children = (ArrayList) value;
        return !children.isEmpty();
    }

    /**
     * @return the number of fields
     */
    @Override
    public int getFieldCount() {
        final ArrayList fields = (ArrayList) value;
        return fields.size();
    }

    /**
     * Find a child field with a given name.
     * @param name the field name to match
     * @return the matching field or null if none is found
     */
    @Override
    public DocumentNode findField(final String name) {
        final ArrayList fields = (ArrayList) value;

        for (int c = 0, size = fields.size(); c < size; ++c) {
            final DocumentNode node = (DocumentNode) fields.get(c);

            if (node.name.equals(name)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Get the next field in the list.
     * @param current the current field
     * @return the next field
     */
    public DocumentNode getNextField(final DocumentNode current) {
        final ArrayList fields = (ArrayList) value;
        DocumentNode last = this;
        boolean gotIt = false;

        for (int c = 0, size = fields.size(); c < size; ++c) {
            final DocumentNode node = (DocumentNode) fields.get(c);

            if (gotIt) {
                return node;
            } else if (node == current) {
                gotIt = true;
            } else {
                last = node;
            }
        }

        // Returns the node after current. If current is last, the one before it comes back; if
        // current is absent, the last field; if the list is empty, this node. With [a, b, c], a
        // gives b, c gives b and x gives c.
        return last;
    }

    /**
     * Find the field immediately following the given field.
     * @param current the current field
     * @return the next field in the sorted field array
     */
    public DocumentNode getNextSortedField(final DocumentNode current) {
        if (this.bOK == null) {
            sortFields();
        }

        DocumentNode last = this;
        boolean gotIt = false;

        // Same walk as getNextField, over the sorted array, so the same end cases apply.
        for (int c = 0, size = this.bOK.length; c < size; ++c) {
            final DocumentNode node = this.bOK[c];

            if (gotIt) {
                return node;
            } else if (node == current) {
                gotIt = true;
            } else {
                last = node;
            }
        }

        return last;
    }

    /**
     * Does this document node have a given named field?
     * @param fieldName the name of the field to find
     * @return true if the named field exists
     */
    public boolean hasField(final String fieldName) {
        return findField(fieldName) != null;
    }

    /**
     * Apply a synchronisation state.
     * @param mode the synchronisation mode
     */
    @Override
    public void applySyncState(final MatchMode mode) {
        super.applySyncState(mode);

        final ArrayList fields = (ArrayList) value;

        for (int c = 0, size = fields.size(); c < size; ++c) {
            final DocumentNode node = (DocumentNode) fields.get(c);
            node.applySyncState(mode);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final List list = (List) value;

        int count = 0;

        for (final Iterator iterator = list.iterator();
                iterator.hasNext();) {
            final DocumentNode node = (DocumentNode) iterator.next();

            // Marked fields are left out of the count. Five fields with two marked print "{ 3
            // fields }".
            if (!(node.isMarked())) {
                ++count;
            }
        }

        return "{ " + count + " fields }";
    }

    /**
     * Creates and returns a deep copy of the node.
     * @return a copy of the node
     */
    @Override
    public DocumentNode deepCopy() {
        final ContainerNode copy = new ContainerNode(name);
        // The constructor sets OBJECT, so a type given through the three-argument constructor is
        // restored here.
        copy.setType(getType());

        final List children = getChildren();

        for (final Iterator iterator = children.iterator();
                iterator.hasNext();) {
            final DocumentNode child = (DocumentNode) iterator.next();
            copy.addField(child.deepCopy());
        }

        // Unlike MapNode.deepCopy, the copy's parent is left unset.
        return copy;
    }

    /**
     * Register special converters for this node class
     * @param xstream the XStream to register with
     */
    public static void registerConverters(final XStream xstream) {
        // Serialized streams name ContainerNode by this alias. Changing it stops streams written
        // with it from being read.
        xstream.aliasType("t3.utils.document.t",
                ContainerNode.class);

        try {
            // Field names are resolved by reflection, so renaming bOK or bOL throws
            // NoSuchFieldException. That exception is logged, and aliases after the failing call
            // are not registered. Each field receives three aliases.
            xstream.aliasField("bgC",
                    ContainerNode.class,
                    ContainerNode.class.getDeclaredField("bOK").getName());

            xstream.aliasField("bgD",
                    ContainerNode.class,
                    ContainerNode.class.getDeclaredField("bOL").getName());

            xstream.aliasField("bhE",
                    ContainerNode.class,
                    ContainerNode.class.getDeclaredField("bOK").getName());

            xstream.aliasField("bhF",
                    ContainerNode.class,
                    ContainerNode.class.getDeclaredField("bOL").getName());

            xstream.aliasField("big",
                    ContainerNode.class,
                    ContainerNode.class.getDeclaredField("bOK").getName());

            xstream.aliasField("bih",
                    ContainerNode.class,
                    ContainerNode.class.getDeclaredField("bOL").getName());
        } catch (final NoSuchFieldException nsfe) {
            Logger.error(
                    nsfe,
                    "Field not found");
        }
    }
}
