package t3.utils.mapping;

/** A SQL query under a name, the source of a mapping's rows. */
public record NamedQuery(String name, String sql) {
}
