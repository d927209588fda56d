/*
 * Gives every SQL node kind a visit method that SqlContext.accept reaches through the method
 * reference each node passes to its constructor. Each default returns visitChildren, which in
 * ANTLR's AbstractParseTreeVisitor visits the children in order and, with the default aggregation,
 * returns the last child's result, or null when there are none. Subclasses override the kinds they
 * translate and inherit plain traversal for the rest.
 */
package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Visitor of the SQL parse tree: one method per kind of node, each visiting the children unless
 * overridden.
 */
public class ParseTreeVisitorBase extends AbstractParseTreeVisitor<Object> {
    public Object visitSelectStatement(SelectStatementContext ctx) { return visitChildren(ctx); }
    public Object visitSelectCore(SelectCoreContext ctx) { return visitChildren(ctx); }
    public Object visitJoinClause(JoinClauseContext ctx) { return visitChildren(ctx); }
    public Object visitJoinOperator(JoinOperatorContext ctx) { return visitChildren(ctx); }
    public Object visitJoinConstraint(JoinConstraintContext ctx) { return visitChildren(ctx); }
    public Object visitLimitClause(LimitClauseContext ctx) { return visitChildren(ctx); }
    public Object visitExprListNode(ExprListContext ctx) { return visitChildren(ctx); }
    public Object visitResultColumnNode(ResultColumnContext ctx) { return visitChildren(ctx); }
    public Object visitOrderingTerm(OrderingTermContext ctx) { return visitChildren(ctx); }
    /**
     * Reached only through an UnexpectedTokenContext, which the parser builds for an error message
     * rather than placing in the tree.
     */
    public Object visitUnexpected(UnexpectedTokenContext ctx) { return visitChildren(ctx); }
    public Object visitLiteral(ExprContext.LiteralContext ctx) { return visitChildren(ctx); }
    public Object visitColumnName(ExprContext.ColumnNameContext ctx) { return visitChildren(ctx); }
    public Object visitParens(ExprContext.ParensContext ctx) { return visitChildren(ctx); }
    public Object visitUnary(ExprContext.UnaryContext ctx) { return visitChildren(ctx); }
    public Object visitBinary(ExprContext.BinaryContext ctx) { return visitChildren(ctx); }
    public Object visitIn(ExprContext.InContext ctx) { return visitChildren(ctx); }
    public Object visitLike(ExprContext.LikeContext ctx) { return visitChildren(ctx); }
    public Object visitIsNull(ExprContext.IsNullContext ctx) { return visitChildren(ctx); }
    public Object visitBetween(ExprContext.BetweenContext ctx) { return visitChildren(ctx); }
    public Object visitFunctionCall(ExprContext.FunctionCallContext ctx) { return visitChildren(ctx); }
}
