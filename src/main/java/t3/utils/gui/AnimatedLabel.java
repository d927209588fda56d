/*
 * Draws a busy spinner on a fixed-size canvas. start schedules tick through Display.timerExec
 * every 80 ms, and each tick advances the frame from 0 to 11, redraws and reschedules itself while
 * running is set. stop only clears the flag and redraws blank, so the next pending tick sees
 * running false and ends the chain.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A small busy indicator: while started, an arc that turns in the widget's foreground colour;
 * stopped, it shows nothing. Made by {@link AnimationFactory}.
 */
public class AnimatedLabel extends Canvas {

    private static final int FRAMES = 12;
    private static final int FRAME_MILLIS = 80;

    private final Animation animation;
    private final Runnable tick = this::tick;
    private boolean running;
    private int frame;

    AnimatedLabel(Composite parent, int style, Animation animation) {
        // Double buffering keeps the redraws every 80 ms from flickering.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        this.animation = animation;
        addPaintListener(this::paint);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The size hints are ignored; the widget is always the animation's square size.
        return new Point(animation.getSize(), animation.getSize());
    }

    public void start() {
        // The flag stops a second call from starting a second timer chain while one runs.
        if (!running && !isDisposed()) {
            running = true;
            getDisplay().timerExec(FRAME_MILLIS, tick);
        }
    }

    public void stop() {
        running = false;
        if (!isDisposed()) {
            redraw();
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void tick() {
        if (running && !isDisposed()) {
            frame = (frame + 1) % FRAMES;
            redraw();
            getDisplay().timerExec(FRAME_MILLIS, tick);
        }
    }

    private void paint(PaintEvent e) {
        if (running) {
            int size = animation.getSize();
            e.gc.setAntialias(SWT.ON);
            e.gc.setForeground(getForeground());
            e.gc.setLineWidth(2);
            // Each frame turns the 270° arc by 360/12 = 30°, for example frame 3 starts at -90°.
            // For size 16 the arc's box is 11×11 at (2,2), leaving room for the 2-pixel line.
            e.gc.drawArc(2, 2, size - 5, size - 5, -frame * 360 / FRAMES, 270);
        }
    }
}
