package t3.utils.document.layout;

import java.util.List;

/**
 * A rectangle of a text diagram, in characters relative to its container, that draws itself.
 */
public abstract class LayoutElement {
    /**
     * All four start at 0 until set.
     */
    private int x, y, width, height;
    private Decoration decoration;

    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    /** What hovering the element shows, or null. */
    public Decoration getDecoration() { return decoration; }
    public void setDecoration(Decoration decoration) { this.decoration = decoration; }

    /** Elements inside this one, positioned relative to it. */
    public List<LayoutElement> getElements() {
        // Leaf elements have none; the list is immutable.
        return List.of();
    }

    public boolean contains(int column, int line) {
        // Half-open: x 2 with width 3 covers columns 2, 3 and 4, in the container's coordinates.
        return column >= x && column < x + width && line >= y && line < y + height;
    }

    /** Draws the element into its own area (origin at the element's top left). */
    public abstract void draw(DrawingArea area);
}
