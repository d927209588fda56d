package app.utils.export;

/** Where an export writes, kept as the data that names it; it describes itself for a summary. */
public abstract class AbstractExportTarget {

    /**
     * Set once. Each subclass decides what kind of object names its target.
     */
    protected final Object data;

    protected AbstractExportTarget(Object data) {
        this.data = data;
    }

    /** Adds the target's description, e.g. "Export to collection:" and its name, to the summary. */
    public abstract void appendTo(StringBuilder sb);
}
