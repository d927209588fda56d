package utils.document;

/**
 * A remark attached to a part of a diagram.
 */
public class Annotation {
    /**
     * Fixed at construction; there is no setter.
     */
    private final String text;

    public Annotation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
