package t3.utils.document.layout;

/**
 * What a diagram is drawn on.
 */
public interface Surface {
    /** The whole surface as an area of the given size. */
    DrawingArea createArea(int width, int height);

    /** The drawing as text. */
    String render();
}
