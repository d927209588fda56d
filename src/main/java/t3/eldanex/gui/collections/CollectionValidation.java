/*
 * Holds a collection's validation settings and compares them, next to static helpers that decide
 * which databases and collections count as accessible and read a collection's existing validator
 * options from the server. The instance fields start at the server defaults (strict level, error
 * action, no validator), which isDefault and hasSameValidation test against.
 */
package t3.eldanex.gui.collections;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.connman.version.ServerVersion;

public class CollectionValidation {

  public String validationLevel = "strict";
  public String validationAction = "error";
  public BsonDocument validator = null;
  public Throwable error = null;

  

  /**
   * A null connection or name throws IllegalArgumentException instead of returning false.
   */
  public static boolean isAccessibleDatabase(Connection connection, String databaseName) {
    if (connection == null || databaseName == null) {
      throw new IllegalArgumentException();
    }
    return isUserDatabase(connection, databaseName);
  }

  public static boolean isAccessibleCollection(Connection connection, String databaseName, String collectionName) {
    if (connection == null || databaseName == null || collectionName == null) {
      throw new IllegalArgumentException();
    }
    // Collections whose names start with "system." are excluded, for example "system.views".
    return isUserDatabase(connection, databaseName) && ! collectionName.startsWith("system.");
  }

  /**
   * Finds the collection by name through listCollections and builds ValidationOptions from its
   * "options" document; returns empty when the collection, its options or a non-empty validator is
   * absent.
   */
  public static Optional getValidationOptions(MongoDatabase database, String collectionName) {
    if (database == null || collectionName == null) {
      throw new IllegalArgumentException();
    }
    Document collectionInfo = database.listCollections().filter(Filters.eq("name", collectionName)).first();
    if (collectionInfo == null || collectionInfo.get("options") == null) {
      return Optional.empty();
    }
    Document options = collectionInfo.get("options", Document.class);
    Document validator = options.get("validator", Document.class);
    if (validator == null || validator.isEmpty()) {
      return Optional.empty();
    }
    String vLevel = options.get("validationLevel", String.class);
    String vAction = options.get("validationAction", String.class);
    // A missing level or action falls back to STRICT and ERROR; for example, options that hold
    // only a validator yield strict and error.
    ValidationLevel level = vLevel == null ? ValidationLevel.STRICT : ValidationLevel.fromString(vLevel);
    ValidationAction action = vAction == null ? ValidationAction.ERROR : ValidationAction.fromString(vAction);
    return Optional.of(new com.mongodb.client.model.ValidationOptions().validator(validator).validationLevel(level).validationAction(action));
  }

  /**
   * Any Exception thrown by the supplier yields defaultValue, so callers get a fallback value
   * instead of a failure.
   */
  public static Object getOrDefault(Supplier function, Object defaultValue) {
    try {
      return function.get();
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  // MongoDB's internal databases never count as user databases
  private static boolean isUserDatabase(Connection connection, String databaseName) {
    // Also requires server version 3.6 or later, so on older servers no database counts as
    // accessible.
    return connection.isVersionAtLeast(ServerVersion.of(3, 6)) && !("admin".equals(databaseName) || "local".equals(databaseName) || "config".equals(databaseName));
  }

  public boolean isDefault() {
    if (validationAction.equals("error") && validationLevel.equals("strict") && validator == null) {
      return true;
    }
    return false;
  }
  
  public boolean hasSameValidation(CollectionValidation that) {
    if (! validationAction.equals(that.validationAction) || !validationLevel.equals(that.validationLevel)) {
      return false;
    }
    if (that.validator == null || this.validator == null) {
      // a missing or empty validator on this side matches a missing one on the other side
      if (that.validator == null && (this.validator == null || this.validator.isEmpty())) {
        return true;
      }
      return false;
    }
    // Validators match only when their JSON text is identical, so the same fields in a different
    // order compare as different.
    return validator.toJson().equals(that.validator.toJson());
  }

}
