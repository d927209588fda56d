package t3.utils.aq.tabs;

/** A {@link ListenerFactory} the manager gives every new tab item. */
@FunctionalInterface
public interface ItemHandler extends ListenerFactory {
}
