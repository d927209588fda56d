/*
 * Mixin that gives plan stages byte estimates from collection statistics. The estimate methods get
 * stats through fetchStats, which prefers stats cached on the root context and otherwise asks the
 * root's stats source. They then scale a per-document size by the examined count. Missing or
 * unusable stats yield -1 instead of an estimate, and implementers store that value as is.
 */
package t3.utils.explain.stage;

import java.util.function.Predicate;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.StatsFormatter;
import utils.document.DocumentRoot;
import t3.utils.tree.Content;
import t3.utils.tree.format.text.StatsFormatterImpl;

interface ExecStatsSource {
    /**
     * Interface fields are implicitly public static final, so one formatter is shared by all
     * implementers for debug output.
     */
    static final StatsFormatter formatter = new StatsFormatterImpl();

    t3.utils.explain.ExplainContext getRoot();

    default long estimateCollectionBytes(String database, String collection, long examined) {
        // Nothing examined, or an unknown count of -1, means no estimate is made.
        if (examined <= 0) {
            return -1;
        }
        var s = getCollectionStats(database, collection);
        // ignore errors
        if (s == null || s.isEmpty()) {
            return -1;
        }

        var avgObjSize = s.getChild("avgObjSize");
        if (avgObjSize == null || !(avgObjSize.getValue() instanceof Number)) {
            return -1;
        }
        var avg = ((Number) avgObjSize.getValue()).longValue();
        // For example, 1000 documents examined with an avgObjSize of 250 gives 250000 bytes.
        var estimate = examined * avg;
        return estimate;
    }

    // rough estimate from the average index size per document
    default long estimateIndexBytes(String database, String collection, String index, long examined) {
        // A non-positive count is returned unchanged, so 0 stays 0 and -1 stays -1.
        if (examined <= 0) {
            return examined;
        }
        // The condition only accepts stats that hold a size entry for this index under indexSizes.
        var s = fetchStats(database, collection,
                (Predicate<DocumentRoot>) (stats) -> stats.getChild("indexSizes") != null && stats.getChild("indexSizes").getChild(index) != null);
        // ignore errors
        if (s == null || s.isEmpty()) {
            return -1;
        }

        var countNode = s.getChild("count");
        if (countNode == null) {
            return -1;
        }
        var count = ((Number) countNode.getValue()).longValue();
        var indexSize = ((Number) s.getChild("indexSizes").getChild(index).getValue()).longValue();
        // Guards the division below against a count of zero.
        if (count == 0) {
            count = 1;
        }
        // The division is done first, in integers: indexSize 40000 and count 1000 give 40 per
        // entry, and 500 examined gives 20000. An index smaller than its count yields 0.
        var estimated = examined * (indexSize / count);
        return estimated;
    }

    default DocumentRoot getCollectionStats(String database, String collection) {
        return fetchStats(database, collection, null);
    }

    default DocumentRoot fetchStats(String database, String collection, Predicate condition) {
        // we may have previously fetched stats
        Document cached = getRoot().getCachedStats();
        // Cached stats are returned for any database and collection requested, and the condition
        // is not tested against them.
        if (cached != null) {
            return Content.fromDocument(cached);
        }

        // otherwise fetch them from the stats source
        var result = getRoot().getStatsSource().fetchStats(database, collection, 3000);
        if (result == null) {
            return null;
        }
        // Only the first element of the result is used as the stats document.
        var s = (DocumentRoot) result.getFirst();

        // optional condition that must be matched against the result
        if (condition != null && !condition.test(s)) {
            // not a match - ignore these stats
            return null;
        }
        Logger.debug(String.format("got statistics for %s.%s:\n%s", database, collection, formatter.format(s).text));
        return s;
    }
}
