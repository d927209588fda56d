package t3.common.account.api;

import org.bson.Document;

/** The answer of a web service: its HTTP status and its JSON body. */
public class ApiResponse {

    private final int status;
    private final String body;

    public ApiResponse(int status, String body) {
        this.status = status;
        // A null body is kept as "", so the methods below need no null check.
        this.body = body == null ? "" : body;
    }

    public int getStatus() {
        return status;
    }

    /** The body as a document; an empty one when there is no JSON body. */
    public Document getDocument() {
        // Parsed again on each call; text that is not JSON makes Document.parse throw.
        return body.isBlank() ? new Document() : Document.parse(body);
    }

    /** The service's message for a failed request, else the status. */
    public String getMessage() {
        try {
            // A "message" that is not a string makes getString throw; the catch then falls back to
            // the status as well.
            String message = getDocument().getString("message");
            if (message != null) {
                return message;
            }
        } catch (RuntimeException e) {
            // not a JSON answer: the status says what there is to say
        }
        return "The service answered with status " + status + ".";
    }
}
