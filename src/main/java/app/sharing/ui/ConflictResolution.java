/*
 * Lists the choices a user can make for one copy conflict, each carrying three labels: one for a
 * single conflicting resource, one for applying the choice to many conflicts at once, and one for
 * a folder conflict. CANCEL has empty labels and is the fallback ConflictResolutionTree returns
 * for items that are not shared resources; getValues leaves it out, so lists built from it offer
 * only the three real choices.
 */
package app.sharing.ui;

import java.util.Arrays;

/**
 * Enum defining resolution strategies for copy conflicts. It is a resolution strategy for a single conflicting
 * pair of sources and copy targets.
 */
public enum ConflictResolution {
    KEEP_EXISTING("Keep the existing resource", "Keep all existing resources", "Keep the existing folder"),
    OVERWRITE_ALL("Overwrite with my version", "Overwrite all resources and combine all folders", "Combine folder structure"),
    SAVE_AS_COPIES("Keep both resources", "Save my versions as copies", "Keep both folders"),
    CANCEL("", "", "");
    
    private final String textToDisplay;
    private final String textToDisplayMultiple;
    private final String textToDisplayFolder;
    
    private ConflictResolution(String textToDisplay, String textToDisplayMultiple, String textToDisplayFolder) {
        this.textToDisplay = textToDisplay;
        this.textToDisplayMultiple = textToDisplayMultiple;
        this.textToDisplayFolder = textToDisplayFolder;
    }
    
    public String getTextToDisplay() {
        return textToDisplay;
    }

    public String getTextToDisplayMultiple() {
        return textToDisplayMultiple;
    }

    public String getTextToDisplayFolder() {
        return textToDisplayFolder;
    }

    /**
     * Builds a new array on each call by streaming values() in declaration order and dropping
     * CANCEL, so the result holds KEEP_EXISTING, OVERWRITE_ALL and SAVE_AS_COPIES.
     */
    public static ConflictResolution[] getValues() {
        return Arrays.stream(values())
                .filter(p -> p != CANCEL)
                .toArray(ConflictResolution[]::new);
    }
}
