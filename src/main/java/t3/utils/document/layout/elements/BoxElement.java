package t3.utils.document.layout.elements;

import t3.utils.document.layout.Range;

/** A part of a text diagram that the generator creates. */
public interface BoxElement {
    /**
     * CharBox uses only each range's start; calling it with no ranges changes nothing.
     */
    void setRanges(Range... ranges);
}
