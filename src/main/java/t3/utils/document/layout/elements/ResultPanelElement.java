package t3.utils.document.layout.elements;

/** A part of a text diagram that the generator creates. */
public interface ResultPanelElement {
    /**
     * A long, so counts beyond the int range fit.
     */
    void setResultCount(long count);
}
