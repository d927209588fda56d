/*
 * Quotes names in square brackets, doubling any ']' inside, e.g. a]b becomes [a]]b].
 */
package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/** Sybase's statements: names in square brackets. */
public class SybaseStatementBuilder extends StatementBuilder {

    public SybaseStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String quoteIdentifier(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }
}
