/*
 * Acts as the factory for each kind of diagram element and for the container, surface, panel and
 * SWT view of one output kind, all bound to one LayoutContext. The constructor links the context
 * back to this generator. register gives each part that implements ContextHolder that same context
 * and records every part in creation order.
 */
package t3.utils.document.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.utils.document.layout.elements.BoxElement;
import t3.utils.document.layout.elements.CounterElement;
import t3.utils.document.layout.elements.DocumentElement;
import t3.utils.document.layout.elements.GroupElement;
import t3.utils.document.layout.elements.LabelElement;
import t3.utils.document.layout.elements.NoteElement;
import t3.utils.document.layout.elements.ResultPanelElement;
import t3.utils.document.layout.elements.SectionElement;
import t3.utils.document.layout.elements.TextElement;

/**
 * Creates the parts of a diagram for one kind of output; every part goes through register, which
 * hands it the context and keeps it.
 */
public abstract class ElementGenerator {
    private final LayoutContext context;
    private final List<Object> created = new ArrayList<>();

    protected ElementGenerator(LayoutContext context) {
        this.context = context;
        // This runs in the base constructor, so the context knows its generator before any
        // subclass constructor runs.
        context.setGenerator(this);
    }

    public LayoutContext getContext() {
        return context;
    }

    /** @return the object itself */
    public Object register(Object part) {
        // Parts that don't implement ContextHolder are still recorded, and a part registered twice
        // is listed twice.
        if (part instanceof ContextHolder) ((ContextHolder) part).setContext(context);
        created.add(part);
        // Returning the argument lets a factory method register a part and return it, with a cast,
        // in one expression.
        return part;
    }

    public List<Object> getCreated() {
        return created;
    }

    public abstract NoteElement newNote(LayoutElement position);
    public abstract TextElement newText(LayoutElement position);
    public abstract DocumentElement newDocument(LayoutElement position);
    public abstract LabelElement newLabel(LayoutElement position);
    public abstract GroupElement newGroup(LayoutElement position);
    public abstract SectionElement newSection(LayoutElement position);
    public abstract ResultPanelElement newResultPanel(LayoutElement position);
    public abstract CounterElement newCounter(LayoutElement position);
    public abstract BoxElement newBox(LayoutElement position);
    public abstract ElementContainer newContainer();
    public abstract Surface newSurface();
    public abstract LayoutPanel newPanel();
    public abstract LayoutView newView(Composite parent);
}
