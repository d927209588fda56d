package t3.sharing.events;

import org.bson.Document;

import t3.sharing.ResourceUser;

/**
 * An event of the team-sharing service, as it reports them: {@code {seq, kind, changeType, id,
 * user, folderName, resourceName}}.
 */
public abstract class SharingEvent {

    protected final Document event;

    protected SharingEvent(Document event) {
        this.event = event;
    }

    /** Hands the event of the service to the listener's method for its kind. */
    public static void dispatch(Document event, SharingEventListener listener) {
        // An event without a kind makes the switch throw NullPointerException. Any unknown kind
        // falls to a full refresh.
        switch (event.getString("kind")) {
            case "invitation" -> listener.onFolderInvitationChanged(new FolderInvitationEvent(event));
            case "invitationAccepted" -> listener.onFolderInvitationAccepted(new FolderInvitationAcceptedEvent(event));
            case "quickShare" -> listener.onQuickShareChanged(new QuickShareEvent(event));
            case "quickShareAccepted" -> listener.onQuickShareAccepted(new QuickShareAcceptedEvent(event));
            default -> listener.onInvitationsRefresh(new InvitationsRefreshEvent(event));
        }
    }

    public ChangeType getChangeType() {
        // Throws IllegalArgumentException for an unknown name, and NullPointerException when
        // changeType is absent.
        return ChangeType.valueOf(event.getString("changeType"));
    }

    /** The id of the invitation or quick share the event is about. */
    public String getItemId() {
        return event.getString("id");
    }

    protected ResourceUser user() {
        // The user sub-document is passed on as it is, null when the event has none.
        return ResourceUser.of(event.get("user", Document.class));
    }
}
