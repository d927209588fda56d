package t3.utils.document.layout;

/**
 * A rectangle of a surface that elements draw into with coordinates relative to its origin.
 */
public abstract class DrawingArea {
    private final Surface surface;
    /**
     * x and y are the area's origin on the surface. Width and height are stored as given.
     */
    private final int x, y, width, height;

    protected DrawingArea(Surface surface, int x, int y, int width, int height) {
        this.surface = surface;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    protected Surface getSurface() { return surface; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * Local coordinates shift by the origin: local 2 in an area at x 5 is column 7.
     */
    protected int toBufferX(int localX) { return x + localX; }
    protected int toBufferY(int localY) { return y + localY; }

    /** The area of an element inside this one. */
    public abstract DrawingArea subView(LayoutElement element);
}
