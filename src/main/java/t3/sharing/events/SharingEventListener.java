/*
 * Has one callback per event kind. SharingEvent.dispatch picks the callback, and any kind it does
 * not recognise goes to onInvitationsRefresh.
 */
package t3.sharing.events;

/** Receives the events of the team-sharing service. */
public interface SharingEventListener {

    void onInvitationsRefresh(InvitationsRefreshEvent refreshEvent);

    void onFolderInvitationChanged(FolderInvitationEvent inviteEvent);

    void onFolderInvitationAccepted(FolderInvitationAcceptedEvent inviteAcceptanceEvent);

    void onQuickShareChanged(QuickShareEvent quickShareEvent);

    void onQuickShareAccepted(QuickShareAcceptedEvent qsAcceptanceEvent);
}
