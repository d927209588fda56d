package t3.veltavio;

/**
 * The SQL servers the program talks to, with the JDBC address prefix and the default port of each.
 */
public enum SqlFormat {
    POSTGRESQL("PostgreSQL", "jdbc:postgresql://", 5432),
    MARIADB("MySQL / MariaDB", "jdbc:mariadb://", 3306),
    MSSQL("Microsoft SQL Server", "jdbc:sqlserver://", 1433),
    MSSQL_2016("Microsoft SQL Server 2016+", "jdbc:sqlserver://", 1433),
    SYBASE("Sybase", "jdbc:sybase:Tds:", 5000),
    ORACLE("Oracle", "jdbc:oracle:thin:@", 1521);

    private final String displayName;
    private final String urlPrefix;
    private final int defaultPort;

    SqlFormat(String displayName, String urlPrefix, int defaultPort) {
        this.displayName = displayName;
        this.urlPrefix = urlPrefix;
        this.defaultPort = defaultPort;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public boolean isOracle() {
        return this == ORACLE;
    }

    public boolean isSqlServer() {
        return this == MSSQL || this == MSSQL_2016;
    }
}
