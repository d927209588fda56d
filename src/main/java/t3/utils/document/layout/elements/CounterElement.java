package t3.utils.document.layout.elements;

/** A part of a text diagram that the generator creates. */
public interface CounterElement {
    /**
     * CharCounter shows it in parentheses, e.g. 42 as "(42)".
     */
    void setCount(long count);
}
