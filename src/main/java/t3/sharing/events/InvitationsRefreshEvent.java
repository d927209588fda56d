package t3.sharing.events;

import org.bson.Document;

/** All invitations and quick shares are to be read again. */
public class InvitationsRefreshEvent extends SharingEvent {

    /**
     * Also made for any kind that dispatch does not recognise.
     */
    public InvitationsRefreshEvent(Document event) {
        super(event);
    }
}
