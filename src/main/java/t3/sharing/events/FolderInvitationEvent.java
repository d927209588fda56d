package t3.sharing.events;

import org.bson.Document;

/** A folder invitation to the signed-in user was made or withdrawn. */
public class FolderInvitationEvent extends SharingEvent {

    public FolderInvitationEvent(Document event) {
        super(event);
    }

    /**
     * The same value as getItemId: the event's id field.
     */
    public String getInvitationId() {
        return getItemId();
    }
}
