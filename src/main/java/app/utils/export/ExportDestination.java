/*
 * Holds one export destination: a primary name, an optional fallback name, a path, editable copies
 * of both names and a confirmation state that starts as TRUE. toString shows the primary name only
 * when no fallback name is set. isOverwritable and isSkipped always return false in this class.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.nio.file.Path;

import app.utils.TriState;

public class ExportDestination {
    private final String primaryName;
    private final String fallbackName;
    protected final Path path;
    private TriState confirmed = TriState.TRUE;
    private String editedAltName;
    private String editedName;

    public ExportDestination(String name, String altName, Path path) {
        this.primaryName = name;
        this.fallbackName = altName;
        this.path = path;
        this.editedName = name;
        this.editedAltName = altName;
    }

    public TriState getConfirmed() {
        return confirmed;
    }

    public void setConfirmedFlag(Boolean confirmed) {
        this.confirmed = TriState.fromBoolean(confirmed);
    }

    public void setConfirmed(TriState tristate) {
        this.confirmed = tristate;
    }

    public boolean usesPrimaryName() {
        // Example: primary "a.json" with fallback null or "" gives true; any non-empty fallback
        // gives false even when a primary name is set.
        return !hasFallbackName() && !Strings.isNullOrEmpty(getPrimaryName());
    }

    public boolean hasFallbackName() {
        return !Strings.isNullOrEmpty(getFallbackName());
    }

    public boolean isOverwritable() {
        return false;
    }

    public Path getPath() {
        return path;
    }

    public String getEditedAltName() {
        return editedAltName;
    }

    public String getEditedName() {
        return editedName;
    }

    public void setEditedName(String editedName) {
        // Null is stored as an empty string here, whereas setEditedAltName stores null unchanged.
        this.editedName = Strings.nullToEmpty(editedName);
    }

    public void setEditedAltName(String editedAltName) {
        this.editedAltName = editedAltName;
    }

    @Override
    public String toString() {
        return usesPrimaryName() ? getPrimaryName() : getFallbackName();
    }

    public boolean isSkipped() {
        return false;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getFallbackName() {
        return fallbackName;
    }
}
