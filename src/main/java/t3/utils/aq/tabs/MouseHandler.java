package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the mouse listener a tab folder gets. */
@FunctionalInterface
public interface MouseHandler extends Function<TabFolderEx, Object> {
}
