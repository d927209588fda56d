package t3.sharing.events;

import org.bson.Document;

import t3.sharing.ResourceUser;

/** Someone accepted a quick share of the signed-in user. */
public class QuickShareAcceptedEvent extends SharingEvent {

    public QuickShareAcceptedEvent(Document event) {
        super(event);
    }

    /**
     * The recipient comes from the event's user field.
     */
    public ResourceUser getRecipient() {
        return user();
    }

    /**
     * Null when the event carries no resourceName.
     */
    public String getResourceName() {
        return event.getString("resourceName");
    }
}
