package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the selection listener a tab folder gets. */
@FunctionalInterface
public interface SplitterPanel extends Function<TabFolderEx, Object> {
}
