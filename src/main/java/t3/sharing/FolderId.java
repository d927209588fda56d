package t3.sharing;

/** The identity of a shared folder, as the team-sharing service gives it. */
public record FolderId(String id) {
}
