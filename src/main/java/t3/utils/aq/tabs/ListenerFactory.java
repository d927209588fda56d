package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the event type and listener (a {@code Pair<Integer, Listener>}) a tab item gets (again on each copy of the item). */
@FunctionalInterface
public interface ListenerFactory extends Function<ManagedTabItem, Object> {
}
