package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the close/minimize listener ({@code CTabFolder2Listener}) a tab folder gets. */
@FunctionalInterface
public interface CTabHandler extends Function<TabFolderEx, Object> {
}
