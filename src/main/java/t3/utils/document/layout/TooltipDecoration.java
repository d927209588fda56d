package t3.utils.document.layout;

/**
 * A title and a text shown when the pointer rests on the element.
 */
public class TooltipDecoration implements Decoration {
    private final String title;
    private final String text;

    public TooltipDecoration(String title, String text) {
        this.title = title;
        this.text = text;
    }

    /**
     * Only the text is reachable through Decoration.
     */
    public String getTitle() { return title; }

    @Override
    public String getText() { return text; }
}
