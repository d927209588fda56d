package t3.utils.aq.tabs;

import java.util.function.Function;

/** Makes the shell listener added to a tab folder's shell. */
@FunctionalInterface
public interface ShellHandler extends Function<TabFolderEx, Object> {
}
