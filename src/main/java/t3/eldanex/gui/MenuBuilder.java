package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

/** The items of a menu to build: texts with their actions, and separators (null actions). */
public class MenuBuilder {

    /**
     * Parallel lists, so the same index is the same item; a separator is null in both.
     */
    final List<String> texts = new ArrayList<>();
    final List<Runnable> actions = new ArrayList<>();

    public MenuBuilder addItem(String text, Runnable action) {
        texts.add(text);
        actions.add(action);
        return this;
    }

    public MenuBuilder addSeparator() {
        texts.add(null);
        actions.add(null);
        return this;
    }
}
