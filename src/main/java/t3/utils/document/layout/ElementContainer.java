package t3.utils.document.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds elements; it grows to cover all of them and draws each in its own area.
 */
public class ElementContainer extends LayoutElement {
    private final List<LayoutElement> elements = new ArrayList<>();

    public void add(LayoutElement element) {
        elements.add(element);
        // The container only grows, to each element's far edge: an element at x 3 with width 4
        // makes it at least 7 wide.
        setWidth(Math.max(getWidth(), element.getX() + element.getWidth()));
        setHeight(Math.max(getHeight(), element.getY() + element.getHeight()));
    }

    @Override
    public List<LayoutElement> getElements() {
        return elements;
    }

    @Override
    public void draw(DrawingArea area) {
        for (LayoutElement element : elements) element.draw(area.subView(element));
    }
}
