/*
 * Draws its text centred and turned by a fixed angle on a double-buffered canvas, and sizes itself
 * by the unturned text extent, swapping width and height when the text runs at a right angle.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The title of a collapsed pane, drawn turned by an angle (-90 reads upwards along a narrow
 * vertical strip), centred in the label.
 */
public class CollapsedLabel extends Canvas {

    private String text;
    private final float angle;

    public CollapsedLabel(Composite parent, String text, float angle) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.text = text;
        this.angle = angle;
        addPaintListener(e -> {
            Point size = getSize();
            Point extent = e.gc.textExtent(this.text);
            Transform transform = new Transform(e.display);
            try {
                // Moving the origin to the centre before rotating makes the text turn about the
                // middle of the label, not about its top-left corner.
                transform.translate(size.x / 2f, size.y / 2f);
                transform.rotate(this.angle);
                e.gc.setTransform(transform);
                // Starting half the text extent back from the origin puts the text's own centre on
                // the label's centre.
                e.gc.drawText(this.text, -extent.x / 2, -extent.y / 2, true);
                e.gc.setTransform(null);
            } finally {
                transform.dispose();
            }
        });
    }

    public void setText(String text) {
        this.text = text;
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        Point extent = gc.textExtent(text);
        gc.dispose();
        // The remainder keeps the sign of the angle, so -90, 90 and 270 all count as turned; for
        // -90 with text 80 wide and 15 high, the preferred size is 15 by 80.
        boolean turned = Math.abs(angle % 180) == 90;
        return new Point(wHint != SWT.DEFAULT ? wHint : turned ? extent.y : extent.x,
                hHint != SWT.DEFAULT ? hHint : turned ? extent.x : extent.y);
    }
}
