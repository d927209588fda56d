package t3.utils.gui.colorscheme;

/**
 * Mapping of a single "colorable" item, such as a field type, to a {@link ColorOption}.
 */
class ColorEntry {

    /**
     * Reference to the colorable item that can be assigned a color.
     */
    private final Colorable colorable;

    /**
     * The color assigned to the {@link #colorable} item for a given {@link ColorScheme}.
     */
    private ColorOption option;

    /**
     * Create a new mapping for the given colorable to the given color option.
     *
     * @param colorable The item to receive a specific color option for a given scheme.
     * @param option    The color option to assign.
     */
    public ColorEntry( Colorable colorable, ColorOption option ) {
        // The colorable is fixed for the life of the entry, and only the option changes.
        this.colorable = colorable;
        this.option = option;
    }

    /**
     * Get access to the colorable item for this entry.
     *
     * @return The colorable item whose color option is captured by this entry.
     */
    public Colorable getColorable() {
        return colorable;
    }

    /**
     * Get access to the color option for this entry.
     *
     * @return The color option related to the colorable item specified in this entry.
     */
    public ColorOption getOption() {
        return option;
    }

    /**
     * Specify a color option for this entry.
     *
     * @param option The color option to be associated with the colorable item in this entry.
     */
    public void setOption( ColorOption option ) {
        // Changing the option does not repaint the table, so callers must refresh the viewer
        // afterwards.
        this.option = option;
    }

}
