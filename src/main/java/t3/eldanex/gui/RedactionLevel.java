/*
 * Four scopes, each in a plain and a redacted form, plus ALL.
 */
package t3.eldanex.gui;

enum RedactionLevel {
    ADDITIONAL_INFO,
    ADDITIONAL_INFO_REDACTED,
    COLLECTION,
    COLLECTION_REDACTED,
    DATABASE,
    DATABASE_REDACTED,
    SERVER,
    SERVER_REDACTED,
    ALL
}
