/*
 * Turns sharing events into UI updates. Refreshes and invitation or Quick Share changes are
 * forwarded to SharingController, which refetches or deletes the affected entry. Acceptances and
 * Quick Share expiry instead post an info notification, queued through SwtUtils.asyncExec rather
 * than shown inline. The controller is passed in once and kept for every event.
 */
package app.sharing.ui;

import t3.sharing.events.FolderInvitationAcceptedEvent;
import t3.sharing.events.FolderInvitationEvent;
import t3.sharing.events.InvitationsRefreshEvent;
import t3.sharing.events.QuickShareAcceptedEvent;
import t3.sharing.events.QuickShareEvent;
import t3.sharing.events.SharingEventListener;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.UINotifications;
import t3.utils.swt.SwtUtils;

/**
 * Basic event handler which updates the UI model upon receiving shares on invite events.
 */
class InvitationEventHandler implements SharingEventListener {
    
    final SharingController invitationController;
    
    InvitationEventHandler(SharingController controller) {
        this.invitationController = controller;
    }
    
    @Override
    public void onInvitationsRefresh(InvitationsRefreshEvent refreshEvent) {
        // A refresh refetches both invitations and Quick Shares, not only the kind that changed.
        invitationController.retrieveInvitationsAndNotify();
        invitationController.retrieveQuickSharesAndNotify();
    }
    
    
    @Override
    public void onFolderInvitationChanged(FolderInvitationEvent inviteEvent) {
        switch(inviteEvent.getChangeType()) {
            case NEW:
                // A new invitation is fetched by its invitation ID, while a deletion is removed by
                // the event's item ID, so the two cases use different identifiers.
                invitationController.retrieveInvitationAndNotify(inviteEvent.getInvitationId());
                break;
            case DELETED:
                invitationController.deleteFolderInvitation(inviteEvent.getItemId());
                break;
            // Change types other than NEW and DELETED leave the model untouched.
            default:
                break;
        }
    }
    
    
    @Override
    public void onFolderInvitationAccepted(FolderInvitationAcceptedEvent inviteAcceptanceEvent) {
        // The message names the invitee by display name and quotes the shared folder's name.
        SwtUtils.asyncExec(() -> UINotifications.INSTANCE.show(new Notification(NotificationType.INFO, "Folder invitation accepted", inviteAcceptanceEvent.getInvitee().getDisplayName() + " accepted the folder invitation to the shared folder \"" + inviteAcceptanceEvent.getFolderName() + "\".")));
    }
    
    @Override
    public void onQuickShareChanged(QuickShareEvent quickShareEvent) {
        // This switch has no default, so any change type other than NEW, DELETED or EXPIRED is
        // ignored.
        switch(quickShareEvent.getChangeType()) {
            case NEW:
                // New Quick Shares are looked up by UUID, whereas deletions use the item ID.
                invitationController.retrieveQuickSharePreviewAndNotify(quickShareEvent.getUuid());
                break;
            case DELETED:
                    invitationController.deleteQuickShareContainer(quickShareEvent.getItemId());
                break;
            case EXPIRED: 
                    // Expiry only notifies the user; the Quick Share container is not deleted on
                    // this path.
                    SwtUtils.asyncExec(() -> UINotifications.INSTANCE.show(new Notification(NotificationType.INFO, "Quick Share expired", "The Quick Share request from " + quickShareEvent.getSender().getDisplayName() + " for resource \"" + quickShareEvent.getResourceName() + "\" expired.")));
                break;
            
        }
    }
    @Override
    public void onQuickShareAccepted(QuickShareAcceptedEvent qsAcceptanceEvent) {
        // The text names the recipient and quotes the resource that was accepted.
        SwtUtils.asyncExec(() -> UINotifications.INSTANCE.show(new Notification(NotificationType.INFO, "Quick Share accepted", qsAcceptanceEvent.getRecipient().getDisplayName() + " accepted the Quick Share request for the resource \"" + qsAcceptanceEvent.getResourceName() + "\".")));
    }
}
