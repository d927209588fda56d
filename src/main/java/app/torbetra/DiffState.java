/*
 * Change kinds a diff line can carry; DiffLine(int) defaults to UNCHANGED.
 */
package app.torbetra;

public enum DiffState
{
    UNCHANGED,
    INSERTED,
    CHANGED,
    DELETED;
}
