package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.DrawingArea;
import t3.utils.document.layout.LayoutElement;

/**
 * An element drawn with characters; it starts at the position it is created for.
 */
public abstract class CharElement extends LayoutElement {

    protected CharElement(LayoutElement position) {
        // A null position, as CharBox.getPosition uses, leaves the element at (0,0).
        if (position != null) {
            setX(position.getX());
            setY(position.getY());
        }
    }

    /** One line of text sets the element's size. */
    protected String line(String text) {
        setWidth(text.length());
        setHeight(1);
        return text;
    }

    @Override
    public void draw(DrawingArea area) {
        // Only a Canvas area works here; any other DrawingArea throws ClassCastException.
        draw((Canvas) area);
    }

    protected abstract void draw(Canvas canvas);
}
