package t3.elderex;

import org.bson.Document;

import t3.sharing.ResourceUser;

/** An invitation of the signed-in user to join a shared folder. */
public class FolderInvitation {

    private final String id;
    private final String folderName;
    private final ResourceUser inviter;

    /** An invitation as the service describes it: {@code {id, folderId, folderName, inviter}}. */
    public FolderInvitation(Document d) {
        // Only the id is needed to answer the invitation; folderId is not kept.
        this.id = d.getString("id");
        this.folderName = d.getString("folderName");
        // The inviter is read from a nested document.
        this.inviter = ResourceUser.of(d.get("inviter", Document.class));
    }

    public String getId() {
        return id;
    }

    public String getFolderName() {
        return folderName;
    }

    public ResourceUser getInviter() {
        return inviter;
    }
}
