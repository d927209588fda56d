/*
 * Lays out a frame of character cells. setRanges places and sizes it to span the given column
 * ranges. Children added through addChild take their position from getPosition at (1,1) inside the
 * frame. draw paints the border first and then each child into its own sub-view of the canvas.
 */
package t3.utils.document.layout.text.elements;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.Box;
import t3.utils.document.Canvas;
import t3.utils.document.layout.ContextHolder;
import t3.utils.document.layout.LayoutContext;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.Range;
import t3.utils.document.layout.elements.BoxElement;

/**
 * A frame drawn with box characters around the columns its ranges mark, one line high inside,
 * below the line it starts on; children are drawn inside it.
 */
public class CharBox extends CharElement implements BoxElement, Box, ContextHolder {
    private final List<LayoutElement> children = new ArrayList<>();
    private LayoutContext context;

    public CharBox(LayoutElement position) {
        super(position);
        // Starting size before any ranges are set: two columns wide, three rows high.
        setWidth(2);
        setHeight(3);
    }

    @Override
    public void setRanges(Range... ranges) {
        // No ranges leaves the position and size unchanged.
        if (ranges.length == 0) return;
        int first = Integer.MAX_VALUE, last = Integer.MIN_VALUE;
        for (Range range : ranges) {
            first = Math.min(first, range.getStart());
            // Example: ranges 3..6 and 8..10, ends exclusive, give first 3 and last 9, so x is 3
            // and width 9 - 3 + 2 = 8.
            last = Math.max(last, range.getEnd() - 1);
        }
        setX(first);
        setY(1);
        setWidth(last - first + 2);
    }

    @Override
    public void setContext(LayoutContext context) {
        this.context = context;
    }

    @Override
    public LayoutContext getContext() {
        return context;
    }

    @Override
    public void addChild(LayoutElement child) {
        children.add(child);
    }

    /** Children start inside the frame. */
    @Override
    public LayoutElement getPosition() {
        // A fresh CharText at (1,1) on every call; it only marks a position and is not added to
        // the children.
        CharText inside = new CharText(null);
        inside.setX(1);
        inside.setY(1);
        return inside;
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public void clearChildren() {
        children.clear();
    }

    @Override
    public List<LayoutElement> getElements() {
        return children;
    }

    @Override
    protected void draw(Canvas canvas) {
        drawBorder(canvas);
        for (LayoutElement child : children) child.draw(canvas.subView(child));
    }
}
