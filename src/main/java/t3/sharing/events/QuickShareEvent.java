package t3.sharing.events;

import org.bson.Document;

import t3.sharing.ResourceUser;

/** A quick share to the signed-in user arrived, was withdrawn or expired. */
public class QuickShareEvent extends SharingEvent {

    public QuickShareEvent(Document event) {
        super(event);
    }

    /**
     * The quick share's uuid is the event's id field.
     */
    public String getUuid() {
        return getItemId();
    }

    /**
     * The sender comes from the event's user field.
     */
    public ResourceUser getSender() {
        return user();
    }

    /**
     * Null when the event carries no resourceName.
     */
    public String getResourceName() {
        return event.getString("resourceName");
    }
}
