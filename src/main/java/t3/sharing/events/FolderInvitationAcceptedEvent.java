package t3.sharing.events;

import org.bson.Document;

import t3.sharing.ResourceUser;

/** Someone the signed-in user invited joined the shared folder. */
public class FolderInvitationAcceptedEvent extends SharingEvent {

    public FolderInvitationAcceptedEvent(Document event) {
        super(event);
    }

    /**
     * The invitee comes from the event's user field.
     */
    public ResourceUser getInvitee() {
        return user();
    }

    /**
     * Null when the event carries no folderName.
     */
    public String getFolderName() {
        return event.getString("folderName");
    }
}
