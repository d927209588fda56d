/*
 * Consumer narrowed to ManagedTabItem; the raw accept casts its argument and delegates to the
 * typed method.
 */
package t3.utils.aq.tabs;

import java.util.function.Consumer;

public interface TabItemConsumer extends Consumer
{
    void accept(ManagedTabItem tab);

    @Override
    default void accept(Object o)
    {
        accept((ManagedTabItem) o);
    }
    
    
    
}
