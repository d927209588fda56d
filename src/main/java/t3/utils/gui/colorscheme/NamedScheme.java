package t3.utils.gui.colorscheme;

import java.util.function.Supplier;

/**
 * A color scheme and associated name.
 */
public class NamedScheme {

    /**
     * The title under which the color scheme is offered.
     */
    private String tabTitle;

    /**
     * A supplier of the colors to copy as part of a copy operation.
     */
    private Supplier schemeSupplier;

    /**
     * Pair an arbitrary scheme with a title under which the colors will appear.
     *
     * @param tabTitle The title of the tab.
     * @param schemeSupplier A supplier of a scheme from which the settings can be copied.
     */
    public NamedScheme( String tabTitle, Supplier schemeSupplier ) {
        this.tabTitle = tabTitle;
        // Must supply a ColorScheme, because SchemeMenuListener casts what it returns.
        this.schemeSupplier = schemeSupplier;
    }

    /**
     * Provide access to the title under which these colors will appear.
     *
     * @return The title.
     */
    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * Gets access to the method that provides a color scheme.
     *
     * @return The supplier of color schemes.
     */
    public Supplier getSchemeSupplier() {
        // Returns the raw Supplier, so callers must cast its result to ColorScheme.
        return schemeSupplier;
    }
}
