package t3.sharing.events;

/** What happened to an invitation or a quick share. */
public enum ChangeType {
    /**
     * Read from the event's changeType field by exact, case-sensitive name.
     */
    NEW, DELETED, EXPIRED
}
