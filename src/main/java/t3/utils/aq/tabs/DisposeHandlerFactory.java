package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the dispose listener a tab item gets (again on each copy of the item). */
@FunctionalInterface
public interface DisposeHandlerFactory extends Function<ManagedTabItem, Object> {
}
