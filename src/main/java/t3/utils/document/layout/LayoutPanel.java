package t3.utils.document.layout;

/**
 * Fills a container with the elements of one diagram.
 */
public abstract class LayoutPanel implements ContextHolder {
    private LayoutContext context;

    @Override
    public void setContext(LayoutContext context) { this.context = context; }

    public LayoutContext getContext() { return context; }

    /**
     * The target grows as elements are added; render sizes the surface from it afterwards.
     */
    public abstract void populate(ElementContainer target);
}
