package app.utils.export;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.model.ImportEntry;
import t3.utils.tree.Operation;

/**
 * An import as an import tab sets it up: its entries (JSON sources, a collection, a SQL table),
 * each imported into its target when the job runs.
 */
public class ImportJob {

    private UUID id = UUID.randomUUID();
    private List<ImportEntry> units;

    public ImportJob(List<? extends ImportEntry> units) {
        // The list is copied, so later changes to the caller's list do not reach the job.
        this.units = new ArrayList<>(units);
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public <T extends ImportEntry> List<T> getUnits() {
        // The cast is unchecked: an entry of another type than T fails only where it is read.
        return (List<T>) units;
    }

    public void setUnits(List<? extends ImportEntry> units) {
        this.units = new ArrayList<>(units);
    }

    /** Gives the job a new id, as when it is saved as a task of its own. */
    public void reset() {
        id = UUID.randomUUID();
    }

    /** A job of the same id and entries. */
    public ImportJob copy() {
        // The copy has its own list but shares the entry objects.
        ImportJob copy = new ImportJob(units);
        copy.id = id;
        return copy;
    }

    /**
     * Imports the entries one after another, each as a part of the operation; an entry that fails
     * fails the job, the entries before it staying imported.
     */
    public void run(Operation operation) throws Exception {
        for (ImportEntry unit : units) {
            Operation part = operation.addChild(unit.describe());
            try {
                unit.run(part);
                part.finish();
            } catch (Exception e) {
                part.fail("Import failed", e);
                // Rethrown after marking the part, so no later entry runs.
                throw e;
            }
        }
    }
}
