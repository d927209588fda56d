/*
 * Mutable holder of GridLayout fields, set by chained setters and turned into a layout by build.
 * Most setters have alias names that only delegate to one real setter, so a change in behaviour
 * belongs in that one method. The constructor sets just the width and height margins and both
 * spacings; columns start at 1, equal width off and the four side margins at 0. build copies the
 * fields into a fresh GridLayout, so setter calls made afterwards leave layouts already built
 * unchanged.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Fluent settings for a GridLayout, made by the entry points the code names
 * ({@link GridLayoutFactory}, {@link GridLayoutBuilder}, {@link LayoutBuilder}). Every build call
 * returns a new layout. A negative spacing value keeps the current one.
 */
public final class GridLayoutSpec implements GridLayoutFactory, GridLayoutBuilder {

    /**
     * One column until set, which stacks all children vertically.
     */
    private int columns = 1;
    private boolean equalWidth;
    private int marginWidth;
    private int marginHeight;
    /**
     * Side margins add to marginWidth and marginHeight: marginWidth 5 with marginLeft 3 leaves 8
     * pixels on the left.
     */
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private int horizontalSpacing;
    private int verticalSpacing;

    GridLayoutSpec(int margin, int spacing) {
        this.marginWidth = margin;
        this.marginHeight = margin;
        this.horizontalSpacing = spacing;
        this.verticalSpacing = spacing;
    }

    public GridLayoutSpec setColumns(int n) {
        this.columns = n;
        return this;
    }

    public GridLayoutSpec setNumColumns(int n) {
        return setColumns(n);
    }

    public GridLayoutSpec numColumns(int n) {
        return setColumns(n);
    }

    public GridLayoutSpec columns(int n) {
        return setColumns(n);
    }

    public GridLayoutSpec setEqualWidth(boolean equal) {
        this.equalWidth = equal;
        return this;
    }

    public GridLayoutSpec equalWidth(boolean equal) {
        return setEqualWidth(equal);
    }

    public GridLayoutSpec makeColumnsEqual(boolean equal) {
        return setEqualWidth(equal);
    }

    /** Width and height margins around the whole grid. */
    public GridLayoutSpec setMargins(int width, int height) {
        this.marginWidth = width;
        this.marginHeight = height;
        return this;
    }

    public GridLayoutSpec margins(int width, int height) {
        return setMargins(width, height);
    }

    public GridLayoutSpec margin(int width, int height) {
        return setMargins(width, height);
    }

    public GridLayoutSpec setMarginSize(int width, int height) {
        return setMargins(width, height);
    }

    public GridLayoutSpec setPadding(int width, int height) {
        return setMargins(width, height);
    }

    /** Extra margins on each side, added to the width and height margins. */
    public GridLayoutSpec setExtendedMargins(int left, int right, int top, int bottom) {
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
        return this;
    }

    public GridLayoutSpec extendedMargins(int left, int right, int top, int bottom) {
        return setExtendedMargins(left, right, top, bottom);
    }

    /**
     * Same name as the two-argument form, but this sets only the side margins and keeps
     * marginWidth and marginHeight, so create().setMargins(2, 2, 0, 0) gives 7 pixels left and
     * right.
     */
    public GridLayoutSpec setMargins(int left, int right, int top, int bottom) {
        return setExtendedMargins(left, right, top, bottom);
    }

    public GridLayoutSpec margins(int left, int right, int top, int bottom) {
        return setExtendedMargins(left, right, top, bottom);
    }

    public GridLayoutSpec setPadding(int left, int right, int top, int bottom) {
        return setExtendedMargins(left, right, top, bottom);
    }

    public GridLayoutSpec padding(int left, int right, int top, int bottom) {
        return setExtendedMargins(left, right, top, bottom);
    }

    /**
     * A negative argument leaves that direction as it was, which is why the single-direction
     * setters pass -1 for the other; setSpacing(-1, 8) on a default spec keeps horizontal 5 and
     * sets vertical 8.
     */
    public GridLayoutSpec setSpacing(int horizontal, int vertical) {
        if (horizontal >= 0) {
            this.horizontalSpacing = horizontal;
        }
        if (vertical >= 0) {
            this.verticalSpacing = vertical;
        }
        return this;
    }

    public GridLayoutSpec spacing(int horizontal, int vertical) {
        return setSpacing(horizontal, vertical);
    }

    public GridLayoutSpec setHorizontalSpacing(int spacing) {
        return setSpacing(spacing, -1);
    }

    public GridLayoutSpec setVerticalSpacing(int spacing) {
        return setSpacing(-1, spacing);
    }

    public GridLayout build() {
        // Columns and equal width go through the constructor, and the remaining fields are then
        // copied one by one from the current values.
        GridLayout layout = new GridLayout(columns, equalWidth);
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        layout.marginLeft = marginLeft;
        layout.marginRight = marginRight;
        layout.marginTop = marginTop;
        layout.marginBottom = marginBottom;
        layout.horizontalSpacing = horizontalSpacing;
        layout.verticalSpacing = verticalSpacing;
        return layout;
    }

    public GridLayout create() {
        return build();
    }

    public GridLayout buildLayout() {
        return build();
    }

    /**
     * Replaces whatever layout the composite had with a newly built one.
     */
    public void applyTo(Composite composite) {
        composite.setLayout(build());
    }
}
