package t3.app.torbetra.model;

import org.eclipse.swt.graphics.Color;

import t3.compare.model.CollectionSettings;

/**
 * A collection a comparison reads, as its tab lists it: highlighted while its connection is open,
 * in the colour its connection gives it.
 */
public class CollectionNode {
    private final CollectionSettings settings;
    /**
     * Starts false until setHighlighted is called.
     */
    private boolean highlighted;
    /**
     * Stays null until setColor is called, so callers of getColor must allow null.
     */
    private Color color;

    public CollectionNode(CollectionSettings settings) {
        this.settings = settings;
    }

    public CollectionSettings getSettings() {
        return settings;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** The background of its row. */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
