package t3.veltavio.types;

/** A column's type as the SQL server reports it: the JDBC type code and the server's type name. */
public interface NativeSqlType {

    /**
     * A code from java.sql.Types.
     */
    int jdbcType();

    /**
     * The server's own spelling, which can differ between servers for the same code.
     */
    String typeName();
}
