package t3.utils.document.layout.elements;

import utils.document.Grouper;

/** A part of a text diagram that the generator creates. */
public interface GroupElement {
    void setGrouper(Grouper grouper);

    /**
     * CharGroup raises a bottom above top up to top.
     */
    void setEdges(int top, int bottom);
}
