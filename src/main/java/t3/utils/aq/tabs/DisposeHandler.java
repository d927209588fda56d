package t3.utils.aq.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

/** Makes the dispose listener a tab folder gets. */
@FunctionalInterface
public interface DisposeHandler extends Function<TabFolderEx, DisposeListener> {
}
