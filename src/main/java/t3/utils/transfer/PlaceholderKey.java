package t3.utils.transfer;

/**
 * Lists the placeholders available for paths
 */
public enum PlaceholderKey {
    
    /**
     * Keys are literal text that PathUtils swaps with String.replace, not with a regex.
     */
    DATE("${date}"),
    TIME("${time}"),
    DATETIME("${datetime}"),
    EXPORT_SOURCE("${exportsource}");
    ;

    private String plhKey;

    private PlaceholderKey(String plhKey) {
        this.plhKey = plhKey;
    }

    public String getKey() {
        return this.plhKey;
    }
    
    @Override
    public String toString() {
        return this.plhKey;
    }
}
