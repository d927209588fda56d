/*
 * BiConsumer over two ManagedTabItem values; the raw accept casts both arguments and calls the
 * typed method.
 */
package t3.utils.aq.tabs;

import java.util.function.BiConsumer;

public interface TabItemCreatedConsumer extends BiConsumer
{
    void accept(ManagedTabItem source, ManagedTabItem target);

    @Override
    default void accept(Object source, Object target)
    {
        accept((ManagedTabItem) source, (ManagedTabItem) target);
    }    
}
