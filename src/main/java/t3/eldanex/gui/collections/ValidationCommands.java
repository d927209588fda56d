package t3.eldanex.gui.collections;

import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.Document;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ValidationOptions;

/**
 * Reads the validation settings of a collection and sets them with the {@code collMod} command.
 */
public final class ValidationCommands {

    private ValidationCommands() {
    }

    /** The collection's settings; the server's defaults when it has none, and the error when reading failed. */
    public static CollectionValidation read(MongoDatabase database, String collectionName) {
        CollectionValidation validation = new CollectionValidation();
        try {
            Optional<?> found = CollectionValidation.getValidationOptions(database, collectionName);
            if (found.isPresent()) {
                ValidationOptions options = (ValidationOptions) found.get();
                validation.validationLevel = options.getValidationLevel().getValue();
                validation.validationAction = options.getValidationAction().getValue();
                validation.validator = options.getValidator().toBsonDocument();
            }
        } catch (RuntimeException e) {
            validation.error = e;
        }
        return validation;
    }

    /**
     * Sets the settings on the collection unless they equal the current ones; false (with the
     * error kept in the settings) when the server refused.
     */
    public static boolean apply(MongoDatabase database, String collectionName, CollectionValidation current, CollectionValidation wanted) {
        // Skips the command when nothing changed. A failed read never counts as equal, because the
        // actual settings are unknown.
        if (current != null && current.error == null && wanted.hasSameValidation(current)) {
            return true;
        }
        // No validator is sent as an empty document: collMod with {} removes the validator.
        Document command = new Document("collMod", collectionName)
                .append("validator", wanted.validator == null ? new BsonDocument() : wanted.validator)
                .append("validationLevel", wanted.validationLevel)
                .append("validationAction", wanted.validationAction);
        try {
            database.runCommand(command);
            // Clears the error left by an earlier failed attempt on this same object.
            wanted.error = null;
            return true;
        } catch (RuntimeException e) {
            wanted.error = e;
            return false;
        }
    }
}
