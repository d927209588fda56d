package t3.utils.query;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.errors.MongoAppController;

/**
 * SQL that cannot become a MongoDB query, pointing at the part that cannot.
 */
public class SqlException extends MongoAppController {
    public SqlException(String sql, ParserRuleContext context, String message) {
        // The context marks the part of the SQL that the message refers to.
        super(sql, context, message);
    }
}
