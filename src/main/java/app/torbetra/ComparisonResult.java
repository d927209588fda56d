package app.torbetra;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import t3.app.torbetra.model.KeyEntry;
import t3.compare.model.CollectionSettings;

/**
 * What one comparison of a source and a target collection found: the documents only in the source,
 * only in the target and differing (as lines of the three groups and as the changes a
 * synchronization would make), and how many matched documents are equal.
 */
public class ComparisonResult {
    private final Instant id;
    private final CollectionSettings source;
    private final CollectionSettings target;
    final List<KeyEntry> entries = new ArrayList<>();
    final List<DiffLine> sourceOnly = new ArrayList<>();
    final List<DiffLine> targetOnly = new ArrayList<>();
    final List<DiffLine> differing = new ArrayList<>();
    int equal;
    RuntimeException error;
    boolean cancelled;

    ComparisonResult(Instant id, CollectionSettings source, CollectionSettings target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    /** The id of the run that found this. */
    public Instant getId() {
        return id;
    }

    public CollectionSettings getSource() {
        return source;
    }

    public CollectionSettings getTarget() {
        return target;
    }

    /** A difference found; its document line's index is the entry's position. */
    void add(KeyEntry entry, List<DiffLine> fieldLines, List<DiffLine> group) {
        // The line's index is read before the entry is appended, so it equals the entry's position
        // in entries; QueryType.chosen and differences look changes up by this index, so these two
        // lines must stay in this order.
        group.add(new DiffLine(entries.size(), entry.getKey(), entry.getState(), fieldLines));
        entries.add(entry);
    }

    /** The changes that make the target equal the source, by document line index. */
    public List<KeyEntry> getEntries() {
        return entries;
    }

    /** The three groups: only in source, only in target, differing; each line holds its documents. */
    public List<DiffLine> getLines() {
        // Each call builds a new list of new group lines, numbered 0 to 2. The tab keeps the list
        // from one call and treats lines by identity, so a later call's lines are not the ones
        // shown.
        return List.of(new DiffLine(0, "Only in source (" + sourceOnly.size() + ")", DiffState.INSERTED, sourceOnly),
                new DiffLine(1, "Only in target (" + targetOnly.size() + ")", DiffState.DELETED, targetOnly),
                new DiffLine(2, "Different (" + differing.size() + ")", DiffState.CHANGED, differing));
    }

    public int getSourceOnlyCount() {
        return sourceOnly.size();
    }

    public int getTargetOnlyCount() {
        return targetOnly.size();
    }

    public int getDifferingCount() {
        return differing.size();
    }

    public int getEqualCount() {
        return equal;
    }

    /** What stopped the comparison, null when it ran through. */
    public RuntimeException getError() {
        return error;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** A one-line account of the result. */
    public String describe() {
        // A failure takes precedence over the counts, which only cover what was found before it.
        if (error != null) {
            return "Comparison failed: " + error.getMessage();
        }
        // Example: 2 source-only, 0 target-only, 1 differing and 40 equal gives "2 only in source,
        // 0 only in target, 1 different, 40 equal".
        return (cancelled ? "Cancelled: " : "") + sourceOnly.size() + " only in source, " + targetOnly.size()
                + " only in target, " + differing.size() + " different, " + equal + " equal";
    }
}
