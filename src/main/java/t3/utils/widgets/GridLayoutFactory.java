/*
 * Interface whose static methods start a GridLayoutSpec from one of three presets: margins and
 * spacing of DEFAULT, margins of DIALOG with DEFAULT spacing, or zero margins with DEFAULT
 * spacing. The several names for a preset all lead to the same constructor call, and each call
 * yields a new spec.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/** Entry points for GridLayout settings; see {@link GridLayoutSpec}. */
public interface GridLayoutFactory {

    /** SWT's own GridLayout margin and spacing. */
    int DEFAULT = 5;
    /** Margins of dialog content. */
    int DIALOG = 10;

    /**
     * GridLayoutSpec implements this four-side form as its side margins, which add to the width
     * and height margins instead of replacing them.
     */
    GridLayoutFactory setMargins(int left, int right, int top, int bottom);

    GridLayoutFactory setSpacing(int horizontal, int vertical);

    GridLayout build();

    /** SWT's default margins and spacing. */
    static GridLayoutSpec create() {
        return new GridLayoutSpec(DEFAULT, DEFAULT);
    }

    static GridLayoutSpec createDefault() {
        return create();
    }

    static GridLayoutSpec swtDefaults() {
        return create();
    }

    static GridLayoutSpec defaults() {
        return create();
    }

    static GridLayoutSpec builder() {
        return create();
    }

    static GridLayoutSpec newLayout() {
        return create();
    }

    static GridLayoutSpec newMarginLayout() {
        return create();
    }

    /**
     * The only preset using DIALOG: 10 pixels of margin around the grid and 5 between cells.
     */
    static GridLayoutSpec createDialog() {
        return new GridLayoutSpec(DIALOG, DEFAULT);
    }

    /** No margins, default spacing. */
    static GridLayoutSpec fillDefaults() {
        return new GridLayoutSpec(0, DEFAULT);
    }

    static GridLayoutSpec createFill() {
        return fillDefaults();
    }

    static GridLayoutSpec createCompact() {
        return fillDefaults();
    }

    static GridLayoutSpec swtNoMargins() {
        return fillDefaults();
    }

    static GridLayoutSpec createRow() {
        return fillDefaults();
    }
}
