package t3.utils.document.layout;

import org.eclipse.swt.widgets.Composite;

import utils.document.QueryResult;

/**
 * One diagram of a query result: its generator, its elements once laid out, and the locator that
 * finds an element under the pointer.
 */
public class LayoutContext {
    private final QueryResult result;
    private final Locator locator = new Locator();
    /**
     * Null until an ElementGenerator is created for this context; render and show need it.
     */
    private ElementGenerator generator;
    private ElementContainer root;

    public LayoutContext(QueryResult result) {
        this.result = result;
    }

    public QueryResult getResult() { return result; }
    public ElementGenerator getGenerator() { return generator; }
    void setGenerator(ElementGenerator generator) { this.generator = generator; }
    public Locator getLocator() { return locator; }
    /**
     * Null until render runs, and replaced by each render.
     */
    public ElementContainer getRootElement() { return root; }

    /** Lays out the generator's panel and draws it. */
    public String render() {
        // Each render builds a new root, panel and surface.
        root = generator.newContainer();
        generator.newPanel().populate(root);
        Surface surface = generator.newSurface();
        // The size is read after populate, because the root grows as elements are added.
        root.draw(surface.createArea(root.getWidth(), root.getHeight()));
        return surface.render();
    }

    /** The drawn diagram in a new view under the parent. */
    public LayoutView show(Composite parent) {
        // Every call renders again into a new view.
        LayoutView view = generator.newView(parent);
        view.setText(render());
        return view;
    }
}
