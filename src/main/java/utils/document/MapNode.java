package utils.document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Array node whose children are named by their index as a string ("0", "1", ...). Index-based
 * methods parse those names, so names and list positions must agree, and removals do not renumber.
 */
public class MapNode extends GroupNode {

    /**
     * Constructor.
     * @param name the field name
     */
    public MapNode(final String name) {
        super(name, FieldType.ARRAY);
        value = new ArrayList();
    }

    /**
     * Constructor which fills the array with placeholder nodes.
     * @param name the field name
     * @param capacity the number of placeholder nodes to add
     */
    public MapNode(final String name, final int capacity) {
        // A negative capacity makes the ArrayList constructor throw IllegalArgumentException. Zero
        // gives an empty array.
        super(name, FieldType.ARRAY);
        value = new ArrayList(capacity);

        for (int c = 0; c < capacity; ++c) {
            // The name "placeholder" does not survive, because addField renames each node to its
            // index. Capacity 3 yields children "0", "1" and "2".
            final ContainerNode placeholder = new ContainerNode("placeholder");
            addField(placeholder);
        }

        // renumber the fields
        renumberFields();
    }

    /**
     * Add a field to the array.
     * @param field the field to add
     */
    public void addField(final DocumentNode field) {
        final ArrayList fields = (ArrayList) value;

        // The name is the list size before adding, which is the index the node is about to take.
        field.bOt = this;
        field.bOs = bOs;
        field.bOv = this;
        field.name = String.valueOf(fields.size());

        fields.add(field);
    }

    /**
     * Replace a node at a given index.
     * @param existing the existing node to replace
     * @param replacement the replacement node
     * @return true if there was an existing node
     */
    public boolean replaceField(final DocumentNode existing,
            final DocumentNode replacement) {
        final ArrayList fields = (ArrayList) value;

        final int index;

        try {
            // The slot comes from the existing node's name, not its identity, so existing need not
            // be in the list. A node named "2" replaces whatever sits at index 2.
            index = Integer.parseInt(existing.getName());
        } catch (final NumberFormatException nfe) {
            return false;
        }

        // A numeric name outside 0..size-1 throws IndexOutOfBoundsException here, before any node
        // is touched.
        fields.set(index, replacement);

        replacement.bOt = this;
        replacement.bOs = bOs;
        replacement.bOv = this;
        replacement.name = String.valueOf(index);

        return true;
    }

    /**
     * Set the field node at a given index.
     * @param index the index
     * @param node the node to add
     * @return true if set; false if index was not an integer
     */
    public boolean setFieldAt(final String index, final DocumentNode node) {
        final ArrayList fields = (ArrayList) value;

        final int integerIndex;

        try {
            integerIndex = Integer.parseInt(index);
        } catch (final NumberFormatException nfe) {
            return false;
        }

        // An index outside 0..size-1 throws IndexOutOfBoundsException. This method never grows the
        // array.
        fields.set(integerIndex, node);

        node.bOt = this;
        node.bOs = bOs;
        node.bOv = this;
        node.name = String.valueOf(integerIndex);

        return true;
    }

    /**
     * Get the field list.
     * @return a list of fields
     */
    @Override
    public List getChildren() {
        return (List) value;
    }

    /**
     * Find a child field with a given name.
     * @param name the field name to match
     * @return the matching field or null if none is found
     */
    @Override
    public DocumentNode findField(final String name) {
        final List fields = (List) value;

        for (final Iterator iterator = fields.iterator();
             iterator.hasNext();) {
            final DocumentNode node = (DocumentNode) iterator.next();

            // Matches on the stored name, which equals the index only while addField, setFieldAt,
            // replaceField or renumberFields have kept names in step.
            if (node.name.equals(name)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Get the field list.
     * @return a list of fields
     */
    public List getFieldList() {
        return (List) value;
    }

    /**
     * Get the array field at the given index.
     * @param index the field index
     * @return the field node or null if not found
     */
    public DocumentNode getFieldAt(final int index) {
        final ArrayList fields = (ArrayList) value;

        if (index >= fields.size()) {
            return null;
        } else {
            return (DocumentNode) fields.get(index);
        }
    }

    /**
     * Find a field by its index.
     * @param index the field index
     * @return the field or null if not found
     */
    public DocumentNode findFieldByIndex(final String index) {
        final int integerIndex;

        try {
            // Non-numeric text such as "x" gives null rather than an exception.
            integerIndex = Integer.parseInt(index);
        } catch (final NumberFormatException nfe) {
            return null;
        }

        return getFieldAt(integerIndex);
    }

    /**
     * Get the first field in the array.
     * @return the first field node or null if not found
     */
    public DocumentNode getFirstField() {
        final ArrayList fields = (ArrayList) value;

        if (fields.isEmpty()) {
            return null;
        } else {
            return (DocumentNode) fields.get(0);
        }
    }

    /**
     * Get the last field in the array.
     * @return the last field node or null if not found
     */
    public DocumentNode getLastField() {
        final ArrayList fields = (ArrayList) value;

        if (fields.isEmpty()) {
            return null;
        } else {
            return (DocumentNode) fields.get(fields.size() - 1);
        }
    }

    /**
     * Remove the first field in the array.
     * @return the first field node or null if not found
     */
    public DocumentNode removeFirstField() {
        final ArrayList fields = (ArrayList) value;

        if (fields.isEmpty()) {
            return null;
        } else {
            // Remaining fields keep their old names. After removing the first of "0", "1", "2",
            // the list holds "1", "2" until renumberFields runs.
            return (DocumentNode) fields.remove(0);
        }
    }

    /**
     * Remove the last field in the array.
     * @return the last field node or null if not found
     */
    public DocumentNode removeLastField() {
        final ArrayList fields = (ArrayList) value;

        if (fields.isEmpty()) {
            return null;
        } else {
            return (DocumentNode) fields.remove(fields.size() - 1);
        }
    }

    /**
     * Remove a field at the given index.
     * @param index the index at which to remove the field
     * @return the removed field node or null if index is not found
     */
    public DocumentNode removeFieldAt(final int index) {
        final ArrayList fields = (ArrayList) value;

        if (index < 0 || index >= fields.size()) {
            return null;
        } else {
            // Names of later fields are not changed; call renumberFields to bring them back in
            // line with their indexes.
            return (DocumentNode) fields.remove(index);
        }
    }

    /**
     * Remove all fields.
     */
    public void clear() {
        final ArrayList fields = (ArrayList) value;
        fields.clear();
    }

    /**
     * Find the index of a field.
     * @param node the field node
     * @return the index; -1 if not found
     */
    public int indexOfField(final DocumentNode node) {
        final ArrayList fields = (ArrayList) value;

        for (int c = 0; c < fields.size(); ++c) {
            // Identity comparison, so an equal but distinct node is not found.
            if (fields.get(c) == node) {
                return c;
            }
        }

        return -1;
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
     * Fix the field names to match their indexes.
     */
    public void renumberFields() {
        final ArrayList fields = (ArrayList) value;

        // Call this after removals or direct list edits so that findField and findFieldByIndex
        // agree again.
        for (int c = 0, size = fields.size(); c < size; ++c) {
            ((DocumentNode) fields.get(c)).setName(String.valueOf(c));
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
     * Apply a synchronisation state.
     * @param mode the synchronisation mode
     */
    @Override
    public void applySyncState(final MatchMode mode) {
        super.applySyncState(mode);

        final List list = (List) value;

        for (final Iterator iterator = list.iterator();
                iterator.hasNext();) {
            final DocumentNode node = (DocumentNode) iterator.next();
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

            // Null entries count as elements and only marked nodes are left out. Three entries
            // with one marked print "[ 2 elements ]".
            if (node == null || !(node.isMarked())) {
                ++count;
            }
        }

        return "[ " + count + " elements ]";
    }

    /**
     * Do all member fields have an object type?
     * @return true if there is at least one non-null field and all
     *      non-null fields are objects
     */
    public boolean hasOnlyObjectFields() {
        final List fields = getFieldList();

        boolean empty = true;

        for (final Iterator iterator = fields.iterator();
                iterator.hasNext();) {
            final DocumentNode field = (DocumentNode) iterator.next();

            // Null slots are ignored both for the type test and for deciding emptiness.
            if (field == null) {
                continue;
            }

            empty = false;

            if (field.getType() != FieldType.OBJECT) {
                return false;
            }
        }

        // An empty list, or one holding only nulls, gives false.
        return !empty;
    }

    /**
     * Creates and returns a deep copy of the node.
     * @return a copy of the node
     */
    @Override
    public DocumentNode deepCopy() {
        final MapNode copy = new MapNode(name);
        // The constructor always sets ARRAY, so the original type is restored explicitly.
        copy.setType(getType());

        final List children = getChildren();

        for (final Iterator iterator = children.iterator();
                iterator.hasNext();) {
            final DocumentNode child = (DocumentNode) iterator.next();
            // addField renames each copied child to its index in the copy.
            copy.addField(child.deepCopy());
        }

        // The copy points at the same parent but is not added to that parent's children.
        copy.bOt = this.bOt;

        return copy;
    }
}
