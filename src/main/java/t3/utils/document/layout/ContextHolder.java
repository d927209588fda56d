package t3.utils.document.layout;

/**
 * A part of a diagram that works with the diagram's context; the generator hands it over.
 */
public interface ContextHolder {
    /**
     * ElementGenerator.register calls this before it keeps the part.
     */
    void setContext(LayoutContext context);
}
