/*
 * Tree node for a single collection, held under an owner container. It builds an indexes child
 * node, and a stats node only when the collection is explicitly not clustered and stats are
 * available and enabled. Index children are stored in that IndexesNode and reached through it. It
 * also works out GridFS naming (".files"/".chunks" pairs) and whether stats apply. The tooltip is
 * loaded asynchronously from the connection's stats cache and formatted into labeled lines.
 */
package t3.utils.tree;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import t3.features.stats.StatsSupport;
import app.utils.Messages;
import t3.utils.connman.Connection;
import t3.utils.connman.version.Version;
import utils.document.DocumentRoot;
import utils.document.TimestampedField;
import t3.utils.tree.containers.MongoAppController;

public class CollectionNode extends NamedNode {

	private final IndexesNode indexesNode;
	/**
	 * Empty unless the constructor created a StatsNode.
	 */
	private Optional statsNode;
	/**
	 * Tri-state: null when the two-argument constructor is used, and a null value keeps the stats
	 * node from being created.
	 */
	private Boolean clustered;
	private boolean clusteredIndex;

	public CollectionNode(String name, MongoAppController owner) {
        this(name, null, owner, false);
	}


	public CollectionNode(String name, Boolean clustered, MongoAppController owner, boolean clusteredIndex) {
		super(name, owner);
		this.clustered = clustered;
		this.clusteredIndex = clusteredIndex;
		// The node registers with its owner before the indexes node exists, so getConnection below
		// can resolve through the parent chain.
		owner.addChild(this);
		indexesNode = new IndexesNode(this);
        // Only Boolean.FALSE passes the clustered test, so both null and TRUE give
        // Optional.empty().
        statsNode =
                (clustered != null && !clustered && StatsSupport.isAvailable(getConnection()) && StatsSupport.isEnabled(getConnection())) ?
                        Optional.of(new StatsNode(this)) : Optional.empty();
	}

	public IndexesNode getIndexesNode() {
		return indexesNode;
	}

	public Boolean getClustered() {
		return clustered;
	}

	public Boolean isClusteredIndex() {
		return clusteredIndex;
	}
 
	public Optional getStatsNode() {
        return statsNode;
	}

	public String getShortName()
	{
		// Non-GridFS names return "": "fs.files" gives "fs", but "users" gives an empty string.
		return stripGridFsSuffix(name);
	}

    public boolean isGridFsPair() {
		// A name counts as one half of a pair only when the registry also has the matching other
		// half: "fs.files" is checked against "fs.chunks", and "fs.chunks" against "fs.files".
		if (name . endsWith( ".files" ) ) {
			String partialName = name . substring( 0, name.length() - ".files".length() );
            return container.getCollectionRegistry().hasCollection(partialName + ".chunks");
		}
		if (name . endsWith( ".chunks" ) ) {
			String partialName = name . substring( 0, name.length() - ".chunks".length() );
            return container.getCollectionRegistry().hasCollection(partialName + ".files");
		}
		return false;
	}


	public static boolean isGridFsName( String s ) {
		if (s . endsWith( ".files" ) )
			return true;
		if (s . endsWith( ".chunks" ) )
			return true;
		return false;
	}

	public static String stripGridFsSuffix( String s )
	{
		if (s . endsWith( ".files" ) )
			return s.substring( 0, s.length() - ".files".length() );
		if (s . endsWith( ".chunks" ) )
			return s.substring( 0, s.length() - ".chunks".length() );
		return "";
	}

	public boolean isVirtual() {
		return false;
	}

	public void addChild(IndexNode n) {
		indexesNode.addChild(n);
	}

	public List getChildren() {
		return indexesNode.getChildren();
	}

	public void removeChild(IndexNode n) {
		indexesNode.removeChild(n);
	}

	/**
	 * Linear scan by exact index name; the list is read without taking IndexesNode's lock.
	 */
	public boolean hasChild(String s) {
		for (Iterator it = indexesNode.getChildren().iterator(); it.hasNext();)
		{
			IndexNode idx = (IndexNode) it.next();
			if (idx.getIndexName().equals(s))
				return true;
		}

		return false;
	}

	public IndexNode getChild(String s) {
		for (Iterator it = indexesNode.getChildren().iterator(); it.hasNext();)
		{
			IndexNode idx = (IndexNode) it.next();
			if (idx.getIndexName().equals(s))
				return idx;
		}

		return null;
	}

	public void updateChildVisibility(IndexNode n) {
		// Looks up the stored child with the same index name and copies only the hidden state onto
		// it; when no child has that name, nothing changes.
		IndexNode child = getChild(n.getIndexName());
		if (child != null)
			child.setHidden(n.isHidden());
	}

	public boolean isSameAs(CollectionNode other)
	{
		if (other == null)
			return false;
		else
			return name.equals(other.getName()) && getOwnerName().equals(other.getOwnerName());
    }

    public boolean hasVisibleChildren() {
        // For clustered and "system.buckets." collections every child is checked for the marked
        // placeholder, so an empty list counts as visible. For other collections only the first
        // child is checked, and an empty list counts as not visible.
        if(Boolean.TRUE.equals(getClustered()) || name.startsWith("system.buckets."))
        {                                                                                                                                                   
            return indexesNode.getChildren().stream().noneMatch(m -> ((IndexNode) m).getMarked()); // no child in the list marked yet
        }
        else
        {
            return !indexesNode.getChildren().isEmpty() && !((IndexNode) indexesNode.getChildren().get(0)).getMarked();
        }
    }

	public void clear() {
		indexesNode.clear();
	}

	public boolean supportsStats() {
		// Stats are refused, in order, for a null name, any "system." collection, a missing
		// connection, servers older than 3.2.0, and the admin, local or config databases.
		if (name == null)
			return false;
		if (name . startsWith( "system." ) )
			return false;
		Connection connection = getConnection();
		if (connection == null)
			return false;
		if (!connection.isAtLeast(Version.of(3, 2, 0)))
			return false;
        return isUserDatabase(getOwnerName());
	}


	/**
	 * Any name other than the three system databases counts as a user database, null included.
	 */
	public static boolean isUserDatabase(String ns) {
		if ("admin".equals(ns) || "local".equals(ns) || "config".equals(ns))
			return false;
		else
			return true;
	}

	public boolean hasTooltip() {
		return true;
	}

	@Override
    public void fetchTooltip(Consumer<StyledString> tooltipConsumer, boolean forceRefresh) {
        if (tooltipConsumer == null)
			return;
		Connection c = getConnection();
		if (c == null)
			return;
		if (forceRefresh)
            c.getStatsCache().invalidate(getOwnerName(), getName());
        ListenableFuture<DocumentRoot> dbFuture = c.getStatsCache().fetch(getOwnerName(), getName());
        // The listener runs on whichever thread completes the future (Runnable::run), so the
        // consumer may be called off the UI thread.
        dbFuture.addListener(() -> {
            StyledString s = new StyledString();
            Messages.appendLine(s, Messages.labeled("Collection:", getName()));
            Messages.appendLine(s, getTooltipDetails());
            if (dbFuture.isCancelled()) {
                s.append("\nCancelled");
                tooltipConsumer.accept(s);
                return;
            }
            DocumentRoot result = null;
            try {
                // The future is already complete when the listener runs, so the 100 ms limit only
                // bounds the wait. Each failure sends the partial tooltip and leaves result null,
                // so the consumer is not called a second time.
                result = dbFuture.get(100L, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) { // Error loading collection stats
                s.append("\nUnable to retrieve collection stats.");
                tooltipConsumer.accept(s);
            } catch (InterruptedException e) {
                s.append("\nInterrupted");
                tooltipConsumer.accept(s);
            } catch (TimeoutException e) {
                s.append("\nTimed out");
                tooltipConsumer.accept(s);
            }
            if (result != null) {
                // On success the whole tooltip is rebuilt from the stats document. When
                // buildStatsTooltip returns null the consumer is never called.
                tooltipConsumer.accept(buildStatsTooltip(result, getTooltipDetails(),clusteredIndex));
            }
        }, Runnable::run);
	}

	private static StyledString buildStatsTooltip(DocumentRoot dbStats, StyledString tooltipSt, boolean clusteredIndex) {
		if (dbStats == null)
			return null;
		StyledString s = new StyledString();
        try {
            Object o = dbStats.get("ns");
            // The heading comes from the stats "ns" field, not from the node name, and is skipped
            // when that field is not a String.
            if (o instanceof String) Messages.appendLine(s, Messages.labeled("Collection:", o.toString()));
            if (clusteredIndex) Messages.appendLine(s, Messages.labeled("Clustered:", String.valueOf(clusteredIndex)));
			Messages.appendLine(s, tooltipSt);
            o = dbStats.get("count");
			if (o instanceof Number)
                Messages.appendLine(s, Messages.labeled("Count:", NumberFormat.getNumberInstance(Locale.US).format(o)));
            o = dbStats.get("size");
			if (o instanceof Number)
                Messages.appendLine(s, Messages.labeled("Size:", Messages.formatSize((Number) o)));
            o = dbStats.get("storageSize");
			if (o instanceof Number)
                Messages.appendLine(s, Messages.labeled("Storage Size:", Messages.formatSize((Number) o)));
            o = dbStats.get("nindexes");
            if (o instanceof Number) {
                if (clusteredIndex) 
                    o = (((Number) o).intValue() + 1); // count the clustered index as well
                Messages.appendLine(s, Messages.labeled("Indexes:", NumberFormat.getNumberInstance(Locale.US).format(o)));
            }
            o = dbStats.get("totalIndexSize");
			if (o instanceof Number)
                Messages.appendLine(s, Messages.labeled("Total Index Size:", Messages.formatSize((Number) o)));
			if (dbStats instanceof TimestampedField)
				Messages.appendLine(s, Messages.labeled("Stats Fetched:", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")).format(((TimestampedField) dbStats).getCreatedAt())));
		} catch (Throwable t) {
			// When a failure happens after some lines were added, those lines are kept and
			// returned; null is returned only when nothing was added.
			if (s.isEmpty())
				return null;
		}
		if (s.isEmpty())
			return null;
		else
			return s;
	}
}
