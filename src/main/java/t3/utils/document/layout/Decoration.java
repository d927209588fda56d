package t3.utils.document.layout;

/**
 * Extra information attached to an element.
 */
public interface Decoration {
    /**
     * TooltipDecoration returns its text here and keeps its title apart.
     */
    String getText();
}
