/*
 * A node in a named, typed tree of values: each node keeps a name, a FieldType, a value, a parent
 * link and a link to its DocumentRoot, plus display flags and matching state. Paths are built by
 * climbing parent links up to the first DocumentRoot. They are resolved back down by walking
 * ContainerNode children or MapNode fields one segment at a time. Per-class attachments live in a
 * lazily created map and can be read on this node or inherited from ancestors. Text and regex
 * searches run over the node's text form from TextConverter, and registerConverters sets XStream
 * aliases for the fields.
 */
package utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.Evaluator;
import app.utils.Messages;
import t3.utils.ar.ValueHandler;
import t3.utils.json.TextConverter;

public class DocumentNode
{
    /**
     * Same value as the path segment that resolveSegments skips while walking.
     */
    public static final String bOq = "$";

    /**
     * Attachments keyed by Class; stays null until ensureMap runs, so readers must handle the null
     * case as findLocal does.
     */
    private Map bOr = null;

    protected FieldType type;
    protected String name;
    protected Object value;

    /**
     * The owning document, returned by getDocument and used by the reference helpers; a
     * DocumentRoot sets it to itself.
     */
    protected DocumentRoot bOs = null;
    /**
     * Parent link; getPath, hasAncestor, getOneSideRoot and getSiblings all go through it.
     */
    protected DocumentNode bOt = null;

    protected boolean bOu = false;
    protected boolean Ko = false;
    protected String bgk = "";
    protected MapNode bOv = null;
    /**
     * Defaults to IDENTICAL; getOneSideRoot compares it with the parent's value.
     */
    private MatchMode bOw = MatchMode.IDENTICAL;
    private ValueHandler bOx;
    private boolean bOy;
    private DocumentNode bOz;

    /**
     * Only the type description, name and value are written; parent, document, flags and
     * attachments are left out.
     */
    public Map toMap()
    {
        Map map = new LinkedHashMap();

        map.put("type", type.getDescription());
        map.put("name", name);
        map.put("value", value);

        return map;
    }

    /**
     * Reads the three keys toMap writes and builds a parentless node, so all other state starts at
     * its defaults; a missing type key passes null to FieldType.fromString.
     */
    public static DocumentNode fromMap(Map map)
    {
        FieldType type = FieldType.fromString((String) map.get("type"));
        String name = (String) map.get("name");
        Object value = map.get("value");

        return new DocumentNode(name, type, value);
    }

    /**
     * Parent, document and value start null.
     */
    public DocumentNode(String name, FieldType type)
    {
        this.name = name;
        this.type = type;
    }

    public DocumentNode(String name, FieldType type, Object value)
    {
        this(name, type);
        this.value = value;
    }

    public DocumentNode(DocumentNode parent, String name, FieldType type)
    {
        this.bOt = parent;
        this.name = name;
        this.type = type;
    }

    public DocumentNode(DocumentNode parent, String name, FieldType type, Object value)
    {
        this.bOt = parent;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public void setParent(DocumentNode parent)
    {
        this.bOt = parent;
    }

    @SuppressWarnings("unchecked")
    public Optional findLocal(@SuppressWarnings("rawtypes") Class type)
    {
        return Optional.ofNullable(bOr != null ? bOr.get(type) : null);
    }

    /**
     * Checks this node, then each parent in turn, and returns the first attachment found, so a
     * nearer node's entry hides an ancestor's.
     */
    public Optional findInherited(@SuppressWarnings("rawtypes") Class type)
    {
        for (DocumentNode node = this; node != null; node = node.getParent())
        {
            Optional optional = node.findLocal(type);
            if (optional.isPresent()) return optional;
        }
        return Optional.empty();
    }

    /**
     * Creates the map if needed and calls the supplier only when the class has no entry yet; since
     * the map is a ConcurrentHashMap, a supplier returning null stores nothing and null is
     * returned.
     */
    public Object getOrCreate(@SuppressWarnings("rawtypes") Class type, @SuppressWarnings("rawtypes") Supplier supplier)
    {
        ensureMap();
        return bOr.computeIfAbsent(type, (t) -> supplier.get());
    }

    /**
     * Replaces any existing entry for the class; ConcurrentHashMap rejects a null key or value
     * with a NullPointerException.
     */
    public void putAttachment(@SuppressWarnings("rawtypes") Class type, Object value)
    {
        ensureMap();
        bOr.put(type, value);
    }

    /**
     * Synchronized so that two threads making the map at once do not each install their own and
     * lose entries.
     */
    private synchronized void ensureMap()
    {
        if (bOr == null) bOr = new ConcurrentHashMap();
    }

    // =========================== Accessors ============

    public FieldType getType()
    {
        return type;
    }

    public void setType(FieldType fieldType)
    {
        this.type = fieldType;
    }

    public Object getValue()
    {
        return value;
    }

    public Object evaluate(Evaluator evaluator)
    {
        return evaluator.evaluateNode(this);
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public DocumentNode getParent()
    {
        return bOt;
    }

    public DocumentNode getRoot()
    {
        DocumentNode node = this;
        while (node != null && node.getParent() != null)
        {
            // getDocument is used only when a node is its own parent. Otherwise the loop climbs
            // parents and returns the topmost ancestor,
            // or this node when it has no parent.
            node = (node == node.bOt) ? node.getDocument() : node.getParent();
        }
        return node;
    }

    public boolean isSpecial()
    {
        return false;
    }

    /**
     * Starts from the parent, so a node is not its own ancestor; nodes are compared by identity,
     * not equals.
     */
    public boolean hasAncestor(DocumentNode target)
    {
        DocumentNode node = this.bOt;
        while (node != null)
        {
            if (node == target) return true;
            node = node.bOt;
        }
        return false;
    }

    public int getSize()
    {
        return 0;
    }

    public DocumentNode getChild(String name)
    {
        return null;
    }

    /**
     * Needs a parent, since it iterates the parent's children; this node is left out by identity,
     * and children that are not DocumentNodes are skipped.
     */
    public Collection getSiblings()
    {
        Collection result = new ArrayList();
        DocumentNode node;

        for (Object child : bOt.getChildren())
        {
            if (child instanceof DocumentNode)
            {
                node = (DocumentNode) child;
                if (node != this)
                {
                    result.add(node);
                }
            }
        }
        return result;
    }

    public boolean isHidden()
    {
        return bOu;
    }

    public void setHidden(boolean hidden)
    {
        this.bOu = hidden;
    }

    public boolean isRequired()
    {
        return Ko;
    }

    public void setRequired(boolean required)
    {
        this.Ko = required;
    }

    public String getLabel()
    {
        return bgk;
    }

    public void setLabel(String label)
    {
        this.bgk = label;
    }

    //-------------- Referencing

    public DocumentRoot getDocument()
    {
        return bOs;
    }

    /**
     * Helper for document-like fields.
     */
    public Object getReferencedNode()
    {
        // The three reference helpers return null when no document is set and otherwise defer to
        // the document's reference target.
        return (bOs != null) ? bOs.getTargetNode() : null;
    }

    public Object getReferencedValue()
    {
        return (bOs != null) ? bOs.getTargetValue() : null;
    }

    public Object evaluateReference(Evaluator evaluator)
    {
        return (bOs != null) ? bOs.evaluateTarget(evaluator) : null;
    }

    // Dot Notation  
    public String getPath()
    {
        // Prepends each ancestor's name and a dot until a DocumentRoot or the top is reached. For
        // root > a > b > this node named c the result is a.b.c; the root's own name never appears.
        StringBuilder builder = new StringBuilder(name);
        DocumentNode node = this.bOt;

        while (node != null && !(node instanceof DocumentRoot))
        {
            builder.insert(0, '.');
            builder.insert(0, node.name);

            node = node.bOt;
        }
        return builder.toString();
    }

    public List getPathList()
    {
        // Same climb as getPath, but the names are kept as separate segments, for example [a, b,
        // c].
        ArrayList result = new ArrayList();

        result.add(name);
        DocumentNode current = this.bOt;

        while ((current != null) && (!(current instanceof DocumentRoot)))
        {
            result.add(0, current.name);
            current = current.bOt;
        }
        return result;
    }

    public List getPathNodes()
    {
        // Same climb again, returning the nodes themselves from topmost to this one; this is the
        // form resolvePathRange takes as segments.
        ArrayList result = new ArrayList();
        result.add(this);
        DocumentNode current = this.bOt;

        while ((current != null) && (!(current instanceof DocumentRoot)))
        {
            result.add(0, current);
            current = current.bOt;
        }
        return result;
    }

    public boolean isChildOfDocument()
    {
        return bOt != null && bOt.getType() == FieldType.DOCUMENT;
    }

    public boolean isDocumentReference()
    {
        // The node's dotted path is compared with the document's reference string; with no
        // document the result is false.
        String path = getPath();
        if (getDocument() == null) return false;
        return path.equals(getDocument().getReference());
    }

    public boolean isArrayElement()
    {
        return bOt != null && bOt.getType() == FieldType.ARRAY;
    }

    public MapNode getDefinition()
    {
        return bOv;
    }

    public MatchMode getMatchMode()
    {
        return bOw;
    }

    public void setMatchMode(MatchMode matchMode)
    {
        this.bOw = matchMode;
    }

    public ValueHandler getHandler()
    {
        return bOx;
    }

    public void setHandler(ValueHandler handler)
    {
        this.bOx = handler;
    }

    /**
     * Sets the same field as setMatchMode; applySyncState goes through this method, so an override
     * here also changes sync behaviour.
     */
    public void assignMatchMode(MatchMode matchMode)
    {
        this.bOw = matchMode;
    }

    public DocumentNode getOrigin()
    {
        return bOz;
    }

    public void setOrigin(DocumentNode origin)
    {
        this.bOz = origin;
    }

    public boolean isMarked()
    {
        return bOy;
    }

    public void setMarked(boolean marked)
    {
        this.bOy = marked;
    }

    // Resolvers

    public DocumentNode resolvePathFrom(List path, int start)
    {
        return resolvePathRange(path, start, path.size());
    }

    /**
     * Segments are DocumentNodes, matched by name and required to have the same FieldType at every
     * step. end is clamped to the list size; if start is at or past that bound the loop never runs
     * and this node is returned, as it is for a null list. Example: segments [a:OBJECT, b:STRING]
     * with start 0 and end 5 walks a, then b, and returns b only if both exist with those types.
     */
    public DocumentNode resolvePathRange(List segments, int start, int end) // Exclusive of end
    {
        if (segments == null) return this;

        DocumentNode node = this;
        int max = Math.min(segments.size(), end);

        for (int i = start; i < max; i++)
        {
            DocumentNode segment = (DocumentNode) segments.get(i);
            // Only ContainerNode and MapNode can be descended into; any other node ends the walk
            // with null.
            if (node instanceof ContainerNode)
            {
                node = node.getChild(segment.name);
            }
            else if (node instanceof MapNode)
            {
                node = ((MapNode) node).findField(segment.name);
            }
            else
            {
                node = null;
            }

            // Each segment must exist and have the same type as the given segment node
            if (node == null || node.getType() != segment.type)
            {
                return null;
            }
        }
        return node;
    }

    /**
     * Walks plain String segments by name only, with no type check. An empty list returns this
     * node, and a $ segment is skipped, so a.$.b resolves the same as a.b.
     */
    public DocumentNode resolveSegments(List segments)
    {
        if (segments.isEmpty()) return this;

        DocumentNode node = this;

        for (int i = 0; i < segments.size(); i++)
        {
            Object segment = segments.get(i);
            String name = (String) segment;

            if (name.equals("$")) continue;

            if (node instanceof ContainerNode)
            {
                node = node.getChild(name);
            }
            else if (node instanceof MapNode)
            {
                node = ((MapNode) node).findField(name);
            }
            else
            {
                node = null;
            }

            if (node == null)
            {
                return null;
            }
        }
        return node;
    }

    public DocumentNode resolve(String path)
    {
        if (path == null) return null;
        // Splits on literal dots; a null path returns null. Java's split drops trailing empty
        // strings, so a.b. resolves like a.b, while an empty path becomes one empty segment looked
        // up by that name.
        return resolveSegments(Arrays.asList(path.split("\\.")));
    }

    /**
     * Return the value of a node at the path.
     */
    public Object getValueByPath(String path)
    {
        // Same resolution as resolve; gives null for a null path, a path that does not resolve, or
        // a node whose value is null.
        if (path == null) return null;
        DocumentNode node = resolveSegments(Arrays.asList(path.split("\\.")));
        if (node == null) return null;
        else return node.getValue();
    }

    public DocumentNode getOneSideRoot()
    {
        // Only for match modes in ONE_SIDE_ONLY: climbs while the parent has an equal match mode
        // and returns the highest node of that unbroken run, or null for any other mode. Example:
        // if this node and its parent share the mode but the grandparent does not, the parent is
        // returned.
        if (bOw != null && MatchMode.ONE_SIDE_ONLY.contains(bOw))
        {
            DocumentNode node = this;
            while (node.bOt != null && bOw.equals(node.bOt.bOw))
            {
                node = node.bOt;
            }
            return node;
        }
        return null;
    }

    public boolean isValueEqual(DocumentNode other)
    {
        // A null other is never equal. Values are compared by content where equals would compare
        // identity: Pattern by flags and source text, byte arrays element by element, everything
        // else by Objects.equals, under which two null values are equal.
        if (other == null) return false;

        // Special Case for Pattern
        if (this.value instanceof Pattern)
        {
            if (other.value instanceof Pattern)
            {
                Pattern lhs = (Pattern) this.value;
                Pattern rhs = (Pattern) other.value;

                return lhs.flags() == rhs.flags() && lhs.pattern().equals(rhs.pattern());
            }
            return false;
        }

        if (this.value instanceof byte[])
        {
            if (other.value instanceof byte[])
            {
                return Arrays.equals((byte[]) this.value, (byte[]) other.value);
            }
            return false;
        }
        return Objects.equals(this.value, other.value);
    }

    //================ Content 
    public boolean isEmpty()
    {
        // Null, an empty string, an empty array or an empty collection count as empty; any other
        // value, including 0 or false, has content.
        if (value == null) return true;
        if (value instanceof String) return ((String) value).isEmpty();
        if (value instanceof Object[]) return ((Object[]) value).length == 0;
        if (value instanceof Collection) return ((Collection) value).isEmpty();
        return false;
    }

    public final boolean hasContent()
    {
        return !isEmpty();
    }

    @Override
    public String toString()
    {
        return value == null ? "null" : value.toString();
    }

    public List getChildren()
    {
        return Lists.newArrayList();
    }

    public List getDescendants()
    {
        // Pre-order traversal starting at this node, copied into a new list.
        return Lists.newArrayList(new TreeTraverser(this).preOrderTraversal(this));
    }

    // Scalar Helpers
    @SuppressWarnings("unchecked")
    public List getLeaves()
    {
        // Recurses through children until it reaches scalar nodes. A non-scalar node without
        // children adds nothing, as a plain DocumentNode's getChildren is always empty.
        List list = new ArrayList();
        if (!isScalar())
        {
            for (DocumentNode node : (List<DocumentNode>) getChildren())
            {
                list.addAll(node.getLeaves());
            }
        }
        else
        {
            list.add(this);
        }
        return list;
    }

    public boolean isDocument()
    {
        return getDocument() == this;
    }

    public boolean isScalar()
    {
        // Anything other than DOCUMENT, ARRAY or OBJECT counts as a scalar leaf.
        return !getType().equals(FieldType.DOCUMENT) && !getType().equals(FieldType.ARRAY) && !getType().equals(FieldType.OBJECT);
    }

    // Content
    private String toText(boolean caseSensitive)
    {
        // The haystack is the node's text form from TextConverter, lower-cased for
        // case-insensitive searches.
        String text = new TextConverter().convert(this);
        if (!caseSensitive) text = text.toLowerCase();
        return text;
    }

    public Object matchText(String needle, boolean caseSensitive, TextMatcher matcher)
    {
        // The needle is lower-cased the same way for case-insensitive searches; the matcher's
        // result is returned as is, so its type depends on the matcher passed in.
        if (!caseSensitive) needle = needle.toLowerCase(Locale.ROOT);
        return matcher.apply(needle, toText(caseSensitive));
    }
    
    public boolean containsText(String text, boolean caseSensitive)
    {
        try 
        {
            // Casts the matcher's result to boolean; any exception, including one from the text
            // conversion, gives false.
            return (boolean) matchText(text, caseSensitive, (n, h) -> h.contains(n));
        }
        catch (Exception t)
        {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public List   findTextMatches(String query, boolean caseSensitive)
    {
        List results = new ArrayList(); 
        // A blank query returns an empty list without converting the node; any exception while
        // matching also returns an empty list.
        if (StringUtils.isBlank(query)) return results;
        try
        {
            return (List) matchText(query, caseSensitive, (n, h) -> Messages.find(h, n));
        }
        catch (Exception t)
        {
            return results;
        }
    }

    @SuppressWarnings("unchecked")
    public List findRegexMatches(String query, boolean caseSensitive)
    {
        List offsets = new ArrayList();
        if (StringUtils.isBlank(query)) return offsets;

        Pattern pattern;
        // The pattern is compiled before the try block, so an invalid expression throws
        // PatternSyntaxException to the caller instead of giving an empty list.
        if (caseSensitive)
        {
            pattern = Pattern.compile(query, Pattern.UNICODE_CASE);
        }
        else
        {
            pattern = Pattern.compile(query, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        }
        TextConverter converter = new TextConverter();
        try
        {
            Matcher result = pattern.matcher(converter.convert(this));
            while (result.find())
            {
                // Each Pair holds a match's start and end offsets in the converted text, and each
                // find resumes after the previous match: for text abcabc and query bc the offsets
                // are (1,3) and (4,6).
                offsets.add(new Pair(result.start(), result.end()));
            }
            return offsets;
        }
        catch (Exception t)
        {
            return offsets;
        }
    }

    public DocumentNode shallowCopy()
    {
        // Copies only name, type and value; the value reference is shared, while parent, document,
        // flags, attachments and match state start fresh.
        DocumentNode result = new DocumentNode(name, type);
        result.value = value;
        return result;

    }

    /**
     * A leaf has nothing below it, so its deep copy is its shallow copy; groups copy their children.
     */
    public DocumentNode deepCopy()
    {
        return shallowCopy();
    }

    public void applySyncState(MatchMode mode)
    {
        assignMatchMode(mode);
    }

    /**
     * Registers a type alias for this class and three alias names for each listed field.
     * getDeclaredField throws NoSuchFieldException for a missing field, and because all lookups
     * share one try, such a failure is logged and every alias after it is skipped.
     */
    public static void registerConverters(XStream xstream)
    {
        // Aliasing
        xstream.aliasType("t3.utils.document.h", DocumentNode.class);
        try
        {
            xstream.aliasField("bgh", DocumentNode.class, DocumentNode.class.getDeclaredField("bOq").getName());
            xstream.aliasField("bgi", DocumentNode.class, DocumentNode.class.getDeclaredField("bOr").getName());
            xstream.aliasField("bgj", DocumentNode.class, DocumentNode.class.getDeclaredField("bOs").getName());
            xstream.aliasField("bgk", DocumentNode.class, DocumentNode.class.getDeclaredField("bOt").getName());
            xstream.aliasField("bgl", DocumentNode.class, DocumentNode.class.getDeclaredField("bOu").getName());
            xstream.aliasField("wB", DocumentNode.class, DocumentNode.class.getDeclaredField("Ko").getName());
            xstream.aliasField("bgm", DocumentNode.class, DocumentNode.class.getDeclaredField("bgk").getName());
            xstream.aliasField("bgn", DocumentNode.class, DocumentNode.class.getDeclaredField("bOv").getName());
            xstream.aliasField("bgo", DocumentNode.class, DocumentNode.class.getDeclaredField("bOw").getName());
            xstream.aliasField("bgp", DocumentNode.class, DocumentNode.class.getDeclaredField("bOx").getName());
            xstream.aliasField("bgq", DocumentNode.class, DocumentNode.class.getDeclaredField("bOy").getName());
            xstream.aliasField("bgr", DocumentNode.class, DocumentNode.class.getDeclaredField("bOz").getName());
            xstream.aliasField("bhj", DocumentNode.class, DocumentNode.class.getDeclaredField("bOq").getName());
            xstream.aliasField("bhk", DocumentNode.class, DocumentNode.class.getDeclaredField("bOr").getName());
            xstream.aliasField("bhl", DocumentNode.class, DocumentNode.class.getDeclaredField("bOs").getName());
            xstream.aliasField("bhm", DocumentNode.class, DocumentNode.class.getDeclaredField("bOt").getName());
            xstream.aliasField("bhn", DocumentNode.class, DocumentNode.class.getDeclaredField("bOu").getName());
            xstream.aliasField("wQ", DocumentNode.class, DocumentNode.class.getDeclaredField("Ko").getName());
            xstream.aliasField("bho", DocumentNode.class, DocumentNode.class.getDeclaredField("bgk").getName());
            xstream.aliasField("bhp", DocumentNode.class, DocumentNode.class.getDeclaredField("bOv").getName());
            xstream.aliasField("bhq", DocumentNode.class, DocumentNode.class.getDeclaredField("bOw").getName());
            xstream.aliasField("bhr", DocumentNode.class, DocumentNode.class.getDeclaredField("bOx").getName());
            xstream.aliasField("bhs", DocumentNode.class, DocumentNode.class.getDeclaredField("bOy").getName());
            xstream.aliasField("bht", DocumentNode.class, DocumentNode.class.getDeclaredField("bOz").getName());
            xstream.aliasField("bhL", DocumentNode.class, DocumentNode.class.getDeclaredField("bOq").getName());
            xstream.aliasField("bhM", DocumentNode.class, DocumentNode.class.getDeclaredField("bOr").getName());
            xstream.aliasField("bhN", DocumentNode.class, DocumentNode.class.getDeclaredField("bOs").getName());
            xstream.aliasField("bhO", DocumentNode.class, DocumentNode.class.getDeclaredField("bOt").getName());
            xstream.aliasField("bhP", DocumentNode.class, DocumentNode.class.getDeclaredField("bOu").getName());
            xstream.aliasField("wR", DocumentNode.class, DocumentNode.class.getDeclaredField("Ko").getName());
            xstream.aliasField("bhQ", DocumentNode.class, DocumentNode.class.getDeclaredField("bgk").getName());
            xstream.aliasField("bhR", DocumentNode.class, DocumentNode.class.getDeclaredField("bOv").getName());
            xstream.aliasField("bhS", DocumentNode.class, DocumentNode.class.getDeclaredField("bOw").getName());
            xstream.aliasField("bhT", DocumentNode.class, DocumentNode.class.getDeclaredField("bOx").getName());
            xstream.aliasField("bhU", DocumentNode.class, DocumentNode.class.getDeclaredField("bOy").getName());
            xstream.aliasField("bhV", DocumentNode.class, DocumentNode.class.getDeclaredField("bOz").getName());
        }
        catch (NoSuchFieldException t)
        {
            Logger.error(t, "Field not found");
        }
    }

}
