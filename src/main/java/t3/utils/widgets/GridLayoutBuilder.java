/*
 * Interface whose static methods are many names for three starting presets of GridLayoutSpec:
 * margins and spacing of 5, no margins with spacing 5 (both taken from GridLayoutFactory), and no
 * margins or spacing made here directly. Each static call returns a new spec, so settings on one
 * never reach another; the instance methods are implemented by GridLayoutSpec.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/** Entry points for GridLayout settings; see {@link GridLayoutSpec}. */
public interface GridLayoutBuilder {

    /**
     * columns and setColumns are the same setter; GridLayoutSpec answers both by setting the
     * column count and returning itself.
     */
    GridLayoutBuilder columns(int n);

    GridLayoutBuilder setColumns(int n);

    GridLayout build();

    /** SWT's default margins and spacing. */
    static GridLayoutSpec create() {
        return GridLayoutFactory.create();
    }

    static GridLayoutSpec standard() {
        return create();
    }

    static GridLayoutSpec defaults() {
        return create();
    }

    static GridLayoutSpec swtDefaults() {
        return create();
    }

    static GridLayoutSpec builder() {
        return create();
    }

    static GridLayoutSpec gridLayout() {
        return create();
    }

    static GridLayoutSpec newLayoutWithPadding() {
        return create();
    }

    static GridLayoutSpec createLayout() {
        return create();
    }

    /** No margins, default spacing. */
    static GridLayoutSpec fillDefaults() {
        return GridLayoutFactory.fillDefaults();
    }

    static GridLayoutSpec createFill() {
        return fillDefaults();
    }

    static GridLayoutSpec newLayout() {
        return fillDefaults();
    }

    static GridLayoutSpec newLayoutWithSpacing() {
        return fillDefaults();
    }

    static GridLayoutSpec createFillLayout() {
        return fillDefaults();
    }

    static GridLayoutSpec compact() {
        return fillDefaults();
    }

    /** No margins and no spacing. */
    static GridLayoutSpec plain() {
        // Margin 0 and spacing 0 go to the constructor; a later setSpacing with a negative value
        // keeps that direction at zero.
        return new GridLayoutSpec(0, 0);
    }
}
