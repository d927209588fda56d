package t3.eldanex.gui.aihelper.model;

/**
 * One message of the AI helper's chat: a question the user asked, or an answer with the name of
 * the service that gave it as its caption.
 */
public class ChatMessage {

    private final String text;

    private final boolean fromUser;

    private final String caption;

    /**
     * The caption names who wrote the message: "You" for a question, the service for an answer.
     */
    public ChatMessage(String text, boolean fromUser, String caption) {
        this.text = text;
        this.fromUser = fromUser;
        this.caption = caption;
    }

    /** A question the user asked. */
    public static ChatMessage fromUser(String text) {
        // Questions are always captioned "You".
        return new ChatMessage(text, true, "You");
    }

    public String getText() {
        return text;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public String getCaption() {
        return caption;
    }
}
