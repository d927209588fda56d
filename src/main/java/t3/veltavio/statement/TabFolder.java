package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/** SQL Server's statements: names in square brackets. */
public class TabFolder extends StatementBuilder {

    public TabFolder(SqlFormat format) {
        super(format);
    }

    @Override
    public String quoteIdentifier(String name) {
        // Only the closing bracket is doubled: a]b becomes [a]]b].
        return "[" + name.replace("]", "]]") + "]";
    }
}
