package app.utils.export;

/**
 * How a script job writes its files: their character set and whether existing files are
 * overwritten. The field names are those of the saved XML form (see ScriptJob.registerConverters).
 */
public final class ScriptSettings {

    /** Character set of the written files. */
    String awJ = "UTF-8";
    /** Whether existing files are overwritten. */
    boolean bQN = true;

    /**
     * The defaults are UTF-8 and overwrite. Renaming the fields changes the saved XML form.
     */
    public String getCharset() {
        return awJ;
    }

    public boolean isOverwrite() {
        return bQN;
    }
}
