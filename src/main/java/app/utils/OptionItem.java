package app.utils;

/** One choice of a list: the label shown, a description of it and the value it stands for. */
public class OptionItem {
    public String label;
    public String description;
    /**
     * These are plain public fields with no checks, and all start as null.
     */
    public Object data;
}
