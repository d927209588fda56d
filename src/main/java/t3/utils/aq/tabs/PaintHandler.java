package t3.utils.aq.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.PaintListener;

/** Makes the paint listener a tab folder gets. */
@FunctionalInterface
public interface PaintHandler extends Function<TabFolderEx, PaintListener> {
}
