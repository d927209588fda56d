package t3.utils.widgets;

/** Entry points for GridLayout settings; see {@link GridLayoutSpec}. */
public interface LayoutBuilder {

    /** SWT's default margins and spacing. */
    static GridLayoutSpec standard() {
        // Margins and spacing of 5.
        return GridLayoutFactory.create();
    }

    static GridLayoutSpec create() {
        return standard();
    }

    /** No margins, default spacing. */
    static GridLayoutSpec compact() {
        // Margins 0, spacing 5.
        return GridLayoutFactory.fillDefaults();
    }
}
