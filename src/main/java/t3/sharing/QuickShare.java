/*
 * Turns the service's document for a pending quick share into fields. The sender and the item come
 * from nested documents, and the name and kind are taken from the item as ResourceItem.of parsed
 * it.
 */
package t3.sharing;

import java.time.Instant;

import org.bson.Document;

/** A resource that another user sent to the signed-in user, waiting to be accepted or declined. */
public class QuickShare {

    private final String uuid;
    private final ResourceUser sender;
    private final ResourceItem item;
    private final Instant uploadedOn;

    public QuickShare(Document d) {
        this.uuid = d.getString("uuid");
        // A missing sender document gives a user with an empty e-mail address and name, because
        // ResourceUser.of accepts null.
        this.sender = ResourceUser.of(d.get("sender", Document.class));
        this.item = ResourceItem.of(d.get("item", Document.class));
        // The upload time is ISO instant text; when it is absent the field stays null, and
        // getUploadedOn callers must allow for that.
        this.uploadedOn = d.getString("uploadedOn") == null ? null : Instant.parse(d.getString("uploadedOn"));
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return item.getName();
    }

    public ResourceUser getSender() {
        return sender;
    }

    public ResourceItem getItem() {
        return item;
    }

    public Instant getUploadedOn() {
        return uploadedOn;
    }

    public ConnectionType getType() {
        return item.getType();
    }
}
