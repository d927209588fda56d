/*
 * Placeholder keys usable in paths; each constant's key is also its toString value, which
 * PathUtils searches for in text.
 */
package t3.utils.transfer;

/**
 * Lists the placeholders available for paths
 */
public enum PlaceholderKey {
    
    DATE("${date}"),
    TIME("${time}"),
    DATETIME("${datetime}"),
    EXPORT_SOURCE("${exportsource}");
    ;

    private String key;

    private PlaceholderKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
    
    @Override
    public String toString() {
        return this.key;
    }
}
