/*
 * Fluent wrapper over a GridDataBuilder: each setter forwards its arguments to the builder and
 * returns this chain so calls can be strung together, and build or create end the chain with the
 * builder's GridData.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;

/**
 * The JFace-style chain that {@link GridDataBuilder#fillDefaults()} and
 * {@link GridDataBuilder#swtDefaults()} start; it ends in {@link #create()} or {@link #build()}.
 */
public final class GridDataChain {

    /**
     * Every setter writes into this builder; the chain keeps no settings of its own.
     */
    private final GridDataBuilder builder;

    GridDataChain(GridDataBuilder builder) {
        this.builder = builder;
    }

    public GridDataChain align(int horizontal, int vertical) {
        builder.setAlignment(horizontal, vertical);
        return this;
    }

    public GridDataChain grab(boolean horizontal, boolean vertical) {
        builder.setGrab(horizontal, vertical);
        return this;
    }

    public GridDataChain span(int horizontal, int vertical) {
        builder.setSpan(horizontal, vertical);
        return this;
    }

    public GridDataChain hint(int width, int height) {
        builder.setHint(width, height);
        return this;
    }

    public GridDataChain sizeHint(Point hint) {
        builder.setHint(hint);
        return this;
    }

    public GridDataChain indent(int horizontal, int vertical) {
        builder.setIndent(horizontal, vertical);
        return this;
    }

    public GridDataChain minSize(int width, int height) {
        builder.setMinimum(width, height);
        return this;
    }

    /**
     * Delegates straight to the builder, so what comes back reflects every setter called on the
     * chain so far.
     */
    public GridData build() {
        return builder.build();
    }

    /**
     * Same as build, under the JFace factory name.
     */
    public GridData create() {
        return build();
    }
}
