package t3.utils.document.layout;

import org.eclipse.swt.widgets.Composite;

/**
 * The widget that shows a drawn diagram.
 */
public abstract class LayoutView implements ContextHolder {
    private final Composite parent;
    private LayoutContext context;

    protected LayoutView(Composite parent) {
        // The context arrives later through register.
        this.parent = parent;
    }

    public Composite getParent() { return parent; }

    @Override
    public void setContext(LayoutContext context) { this.context = context; }

    public LayoutContext getContext() { return context; }

    /**
     * Receives the text LayoutContext.render produces.
     */
    public abstract void setText(String text);

    /** Releases what the view opened besides its widget. */
    public abstract void dispose();
}
