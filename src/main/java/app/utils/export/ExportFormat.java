/*
 * Lists the export formats, each with a display string and flags marking JSON and BSON kinds.
 * toString, value and getDescriptionTitle all derive from the display string.
 */
package app.utils.export;

public enum ExportFormat {

    /**
     * The seven JSON constants set isJson; only the two mongodump constants set isBson.
     */
    JSON_MONGO_SHELL_SINGLELINE("JSON (single line)", true, false),
    JSON_MONGOSH("JSON: MongoDB Shell Format", true, false),
    JSON_MONGO_SHELL("JSON: Legacy Mongo Shell Format", true, false),
    JSON_MONGOEXPORT("JSON: Mongoexport Format", true, false),
    JSON_MONGOEXPORT_STRICT("JSON (strict mongoexport)", true, false),
    JSON_SIMPLE_MULTILINE("JSON: Simple Format", true, false),
    JSON_PURE_MULTILINE("JSON: Pure, without MongoDB types", true, false),
    SQL("SQL",false, false),
    CSV( "CSV", false, false),
    BSON_FOLDER( "mongodump folder", false, true),
    BSON_ARCHIVE( "mongodump archive", false, true),
    COLLECTION("collection", false, false),
    SQL_LIVE_TABLE("SQL table", false, false);

    public final String userFriendlyString;
    public final boolean isBson, isJson;

    /**
     * Arguments come as name, isJson, isBson, while the fields are declared with isBson first, so
     * each constant passes the JSON flag before the BSON flag.
     */
    ExportFormat(String friendly, boolean isJson, boolean isBson) {
        this.userFriendlyString = friendly;
        this.isBson = isBson;
        this.isJson = isJson;
    }

    @Override
    public String toString() {
        return userFriendlyString;
    }

    /** What a unit of this format does, e.g. "Export to CSV". */
    public String getDescriptionTitle() {
        return "Export to " + userFriendlyString;
    }

    public String value() {
        return userFriendlyString;
    }
}
