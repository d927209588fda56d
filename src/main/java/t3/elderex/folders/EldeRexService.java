package t3.elderex.folders;

import java.util.List;

import t3.elderex.FolderInvitation;
import t3.sharing.api.SharingApi;

/** The signed-in user's folder invitations at the team-sharing service. */
public final class EldeRexService {

    public static final EldeRexService INSTANCE = new EldeRexService();

    private EldeRexService() {
    }

    public List<FolderInvitation> getEldeRexFolderInvitations() {
        // The invitations are passed on as the sharing service returns them.
        return SharingApi.getInvitations();
    }

    /** Joins the shared folder of the invitation. */
    public void acceptSharedFolderInvitation(FolderInvitation invitation) {
        // Accepting and declining answer the same invitation id, with true and false respectively.
        SharingApi.answerInvitation(invitation.getId(), true);
    }

    public void declineSharedFolderInvitation(FolderInvitation invitation) {
        SharingApi.answerInvitation(invitation.getId(), false);
    }
}
