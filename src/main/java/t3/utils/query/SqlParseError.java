/*
 * SqlException that reports against the visitor's SQL text and keeps that visitor as owner.
 */
package t3.utils.query;

import org.antlr.v4.runtime.ParserRuleContext;

class SqlParseError extends SqlException {
	final SqlExpressionVisitor owner;

	public SqlParseError(SqlExpressionVisitor visitor, ParserRuleContext context, String message) {
		super(visitor.sql, context, message);
		this.owner = visitor;
	}
}
