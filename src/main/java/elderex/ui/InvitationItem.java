package elderex.ui;

import app.utils.TreePanel;
import t3.elderex.FolderInvitation;

/** A row of the folder invitations: the folder and who sent the invitation. */
class InvitationItem implements TreePanel.Row {

    private final FolderInvitation invitation;

    InvitationItem(FolderInvitation invitation) {
        this.invitation = invitation;
    }

    FolderInvitation getInvitation() {
        return invitation;
    }

    @Override
    public String getPrimaryText() {
        // The folder's name is the main line; the sender goes on the second.
        return invitation.getFolderName();
    }

    @Override
    public String getSecondaryText() {
        return "Invited by " + invitation.getInviter();
    }
}
