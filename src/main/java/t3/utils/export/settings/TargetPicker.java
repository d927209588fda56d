package t3.utils.export.settings;

/** A line of an export unit's details (a part of its source), shown below the unit. */
public class TargetPicker {

    private final String text;
    private final ExportTreeNode parent;

    public TargetPicker(String text, ExportTreeNode parent) {
        this.text = text;
        // Keeps the node it is listed under, so a selected line leads back to its unit.
        this.parent = parent;
    }

    public String getText() {
        return text;
    }

    public ExportTreeNode getParent() {
        return parent;
    }

    @Override
    public String toString() {
        // A viewer without its own label provider shows this text.
        return text;
    }
}
