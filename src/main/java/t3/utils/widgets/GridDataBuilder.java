/*
 * Fluent builder for SWT GridData: every setter changes one private GridData and returns the
 * builder. build hands out a scaled copy, so the builder stays in unscaled units and can be built
 * again or reused. copy gives an independent builder, and apply builds straight into a control's
 * layout data.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public final class GridDataBuilder {

    /**
     * Always holds unscaled values; only the copy made by build is scaled.
     */
    private GridData data;

    private GridDataBuilder(GridData data) {
        this.data = data;
    }

    public static GridDataBuilder create() {
        return new GridDataBuilder(new GridData());
    }

    /**
     * Starts from FILL alignment on both axes with a minimum size of 1 by 1, which build scales
     * like any other minimum. Grab stays false.
     */
    public static GridDataBuilder createFill() {
        GridData res = new GridData();
        res.minimumHeight = 1;
        res.minimumWidth = 1;
        res.horizontalAlignment = SWT.FILL;
        res.verticalAlignment = SWT.FILL;
        return new GridDataBuilder(res);
    }

    /**
     * createDefault and gridData are plain aliases of create, and createFilled of createFill.
     */
    public static GridDataBuilder createDefault() {
        return create();
    }

    public static GridDataBuilder gridData() {
        return create();
    }

    public static GridDataBuilder createFilled() {
        return createFill();
    }

    /** FILL alignment on both axes, no grab, like JFace's GridDataFactory.fillDefaults. */
    public static GridDataChain fillDefaults() {
        return new GridDataChain(new GridDataBuilder(new GridData(SWT.FILL, SWT.FILL, false, false)));
    }

    /** SWT's own GridData defaults (BEGINNING, CENTER). */
    public static GridDataChain swtDefaults() {
        return new GridDataChain(create());
    }

    /**
     * The short names span, hint, align, indent, grab and minSize delegate to the matching set
     * methods, including the checks made by setAlignment.
     */
    public GridDataBuilder span(int horizontal, int vertical) {
        return setSpan(horizontal, vertical);
    }

    public GridDataBuilder hint(int widthHint, int heightHint) {
        return setHint(widthHint, heightHint);
    }

    public GridDataBuilder align(int horizontal, int vertical) {
        return setAlignment(horizontal, vertical);
    }

    public GridDataBuilder indent(int horizontal, int vertical) {
        return setIndent(horizontal, vertical);
    }

    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        return setGrab(horizontal, vertical);
    }

    public GridDataBuilder minSize(int x, int y) {
        return setMinimum(x, y);
    }

    public GridDataBuilder setSpan(int horizontal, int vertical) {
        this.data.horizontalSpan = horizontal;
        this.data.verticalSpan = vertical;
        return this;
    }

    public GridDataBuilder setSpan(Point span) {
        this.data.horizontalSpan = span.x;
        this.data.verticalSpan = span.y;
        return this;
    }

    public GridDataBuilder setHint(int widthHint, int heightHint) {
        this.data.widthHint = widthHint;
        this.data.heightHint = heightHint;
        return this;
    }

    public GridDataBuilder setHint(Point hint) {
        this.data.widthHint = hint.x;
        this.data.heightHint = hint.y;
        return this;
    }

    /**
     * Both values are checked before either is stored, so a rejected pair leaves the builder
     * unchanged. Horizontal accepts LEFT and RIGHT but not TOP and BOTTOM, vertical the reverse,
     * and any other value throws IllegalArgumentException with no message.
     */
    public GridDataBuilder setAlignment(int horizontal, int vertical) {

        if (!((horizontal == SWT.BEGINNING) ||
                (horizontal == SWT.CENTER) ||
                (horizontal == GridData.CENTER) ||
                (horizontal == SWT.END) ||
                (horizontal == GridData.END) ||
                (horizontal == SWT.FILL) ||
                (horizontal == SWT.LEFT) ||
                (horizontal == SWT.RIGHT))) {
            throw new IllegalArgumentException();

        }

        if (!((vertical == SWT.BEGINNING) ||
                (vertical == SWT.CENTER) ||
                (vertical == GridData.CENTER) ||
                (vertical == SWT.END) ||
                (vertical == GridData.END) ||
                (vertical == SWT.FILL) ||
                (vertical == SWT.TOP) ||
                (vertical == SWT.BOTTOM))) {
            throw new IllegalArgumentException();

        }

        this.data.horizontalAlignment = horizontal;
        this.data.verticalAlignment = vertical;
        return this;
    }

    public GridDataBuilder setIndent(int horizontal, int vertical) {
        this.data.horizontalIndent = horizontal;
        this.data.verticalIndent = vertical;
        return this;
    }

    public GridDataBuilder setIndent(Point indent) {
        this.data.horizontalIndent = indent.x;
        this.data.verticalIndent = indent.y;
        return this;
    }

    public GridDataBuilder setGrab(boolean horizontal, boolean vertical) {
        this.data.grabExcessHorizontalSpace = horizontal;
        this.data.grabExcessVerticalSpace = vertical;
        return this;
    }

    public GridDataBuilder setMinimum(int x, int y) {
        this.data.minimumWidth = x;
        this.data.minimumHeight = y;
        return this;
    }

    public GridDataBuilder setMinimum(Point min) {
        this.data.minimumWidth = min.x;
        this.data.minimumHeight = min.y;
        return this;
    }

    public GridDataBuilder setExclude(boolean should) {
        this.data.exclude = should;
        return this;
    }

    /**
     * Because a copy is scaled, repeated builds never compound: a widthHint of 100 is scaled from
     * 100 each time.
     */
    public GridData build() {
        return scaleHints(copyData(this.data));
    }

    public GridDataBuilder copy() {
        return new GridDataBuilder(copyData(this.data));
    }

    /**
     * Alignment, grab and span go through the six-argument constructor; exclude, hints, indents
     * and minimums are assigned afterwards. Only these fields carry over.
     */
    public static GridData copyData(GridData data) {

        GridData copy = new GridData(data.horizontalAlignment,
                                     data.verticalAlignment,
                                     data.grabExcessHorizontalSpace,
                                     data.grabExcessVerticalSpace,
                                     data.horizontalSpan,
                                     data.verticalSpan);

        copy.exclude = data.exclude;
        copy.heightHint = data.heightHint;
        copy.horizontalIndent = data.horizontalIndent;
        copy.minimumHeight = data.minimumHeight;
        copy.minimumWidth = data.minimumWidth;
        copy.verticalIndent = data.verticalIndent;
        copy.widthHint = data.widthHint;
        return copy;
    }

    /**
     * Builds a fresh GridData on each call, so several controls never share one layout-data
     * instance.
     */
    public void apply(Control target) {
        target.setLayoutData(build());

    }

    // Scales all size values except SWT.DEFAULT ones.
    private GridData scaleHints(GridData gd) {

        // Width hint, horizontal indent and minimum width go through scaleX; their vertical
        // counterparts go through scaleY.
        gd.widthHint = scaleWidth(gd.widthHint);
        gd.heightHint = scaleHeight(gd.heightHint);

        gd.horizontalIndent = scaleWidth(gd.horizontalIndent);
        gd.verticalIndent = scaleHeight(gd.verticalIndent);

        gd.minimumWidth = scaleWidth(gd.minimumWidth);
        gd.minimumHeight = scaleHeight(gd.minimumHeight);

        return gd;

    }

    /**
     * SWT.DEFAULT (-1) passes through unchanged, so "use the preferred size" survives scaling.
     * Every other value, zero and negatives included, goes to SwtUtil.scaleX.
     */
    private int scaleWidth(int w) {

        if (w == SWT.DEFAULT) {
            return SWT.DEFAULT;
        }
        return SwtUtil.scaleX(w);
    }

    /**
     * Same rule as scaleWidth, using SwtUtil.scaleY for vertical values.
     */
    private int scaleHeight(int h) {

        if (h == SWT.DEFAULT) {
            return SWT.DEFAULT;
        }
        return SwtUtil.scaleY(h);
    }

}
