package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the focus listener a tab folder gets. */
@FunctionalInterface
public interface FocusHandler extends Function<TabFolderEx, Object> {
}
