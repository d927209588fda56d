/*
 * Lists import, export and copy transfers; toString gives a display word such as Import.
 */
package t3.utils.transfer;

public enum TransferType {
    IMPORT("Import"),
    EXPORT("Export"),
    COPY("Copy");
    
    private final String displayString;

    private TransferType(String displayString) {
        this.displayString = displayString;
    } 

    @Override
    public String toString() {
        return displayString;
    }
    
}
