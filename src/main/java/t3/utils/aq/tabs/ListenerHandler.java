package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the event type and listener (a {@code Pair<Integer, Listener>}) a tab folder gets. */
@FunctionalInterface
public interface ListenerHandler extends Function<TabFolderEx, Object> {
}
