/*
 * A recursive-descent parser over the token list from SqlLexer, with one cursor, index, shared by
 * all methods. Each rule method builds its node at the current token and adds every consumed token
 * and subnode to it, which extends the node's stop token. Expressions go by precedence from or
 * through and, not and predicate down to primary. Any failure throws at the current token, and the
 * cursor is never reset, so a second parseSelect call starts where the first stopped.
 */
package t3.utils.mongo.query.parser;

import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.Token;

import t3.utils.errors.MongoAppController;

/**
 * Reads one SELECT statement into a parse tree. Unknown or misplaced tokens fail with a
 * MongoAppController that points at the token.
 */
public class SqlParser {
    /**
     * Words never taken as aliases or bare column names, compared after upper-casing; quoted names
     * are never reserved.
     */
    private static final Set<String> RESERVED = Set.of("SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER",
            "LIMIT", "OFFSET", "AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN", "JOIN", "INNER", "LEFT", "OUTER",
            "CROSS", "NATURAL", "ON", "AS", "ASC", "DESC", "INDEXED", "TRUE", "FALSE");

    private final String sql;
    private final List<Token> tokens;
    /**
     * Position of the current token; never moves past the final EOF token.
     */
    private int index;

    public SqlParser(String sql) {
        this.sql = sql;
        this.tokens = SqlLexer.tokenize(sql);
    }

    public SelectStatementContext parseSelect() {
        SelectStatementContext statement = selectStatement();
        // One trailing semicolon is optional; anything else left over is an error, so 'SELECT a
        // FROM t x y' fails at y.
        accept(";");
        if (peek().getType() != Token.EOF) throw unexpected("end of statement");
        return statement;
    }

    private SelectStatementContext selectStatement() {
        SelectStatementContext s = new SelectStatementContext(peek());
        s.add(expectKeyword("SELECT"));
        s.columns = s.add(exprList());
        s.add(expectKeyword("FROM"));
        s.from = s.add(fromClause());
        if (isKeyword("WHERE")) {
            s.add(next());
            s.where = s.add(expression());
        }
        if (isKeyword("GROUP")) {
            s.add(next());
            s.add(expectKeyword("BY"));
            do {
                s.groupBy.add(s.add(expression()));
            } while (accept(",", s));
            // HAVING is checked only inside the GROUP BY branch, so HAVING without GROUP BY is
            // left over and fails at the end-of-statement check.
            if (isKeyword("HAVING")) {
                s.add(next());
                s.having = s.add(expression());
            }
        }
        if (isKeyword("ORDER")) {
            s.add(next());
            s.add(expectKeyword("BY"));
            do {
                OrderingTermContext term = new OrderingTermContext(peek());
                term.expression = term.add(expression());
                // Without ASC or DESC descending stays false; 'desc' in any case sets it, since
                // the keyword text is compared without case.
                if (isKeyword("ASC") || isKeyword("DESC")) term.descending = term.add(next()).getText().equalsIgnoreCase("DESC");
                s.orderBy.add(s.add(term));
            } while (accept(",", s));
        }
        if (isKeyword("LIMIT")) {
            LimitClauseContext limit = new LimitClauseContext(peek());
            limit.add(next());
            // The first expression is read before the form is known; LIMIT 10 OFFSET 5 gives [10,
            // 5], and LIMIT 5, 10 inserts 10 at the front, also giving [10, 5].
            ExprContext first = limit.add(expression());
            limit.expressions.add(first);
            if (isKeyword("OFFSET")) {
                limit.add(next());
                limit.expressions.add(limit.add(expression()));
            } else if (accept(",", limit)) {
                // LIMIT skip, count
                limit.expressions.add(0, limit.add(expression()));
            }
            s.limit = s.add(limit);
        }
        return s;
    }

    private ExprListContext exprList() {
        ExprListContext list = new ExprListContext(peek());
        do {
            // Three shapes are tried in order: a bare star, name.* found by looking two tokens
            // ahead, then a general expression.
            ResultColumnContext column = new ResultColumnContext(peek());
            if (isOperator("*")) {
                column.add(next());
            } else if (isName() && isOperatorAt(1, ".") && isOperatorAt(2, "*")) {
                column.tableName = column.add(name());
                column.add(next());
                column.add(next());
            } else {
                column.expression = column.add(expression());
                if (isKeyword("AS")) column.add(next());
                // An alias may follow with or without AS; reserved words are excluded so that in
                // 'SELECT a FROM t' the FROM is not taken as an alias.
                if (isName() && !isReserved(peek())) column.columnAlias = column.add(name());
            }
            list.columns.add(list.add(column));
        } while (accept(",", list));
        return list;
    }

    /**
     * Returns the bare SelectCoreContext when no join follows, so callers must check which of the
     * two node types they get.
     */
    private org.antlr.v4.runtime.ParserRuleContext fromClause() {
        SelectCoreContext first = selectCore();
        if (!isJoinStart()) return first;
        JoinClauseContext join = new JoinClauseContext(first.getStart());
        join.add(first);
        while (isJoinStart()) {
            JoinOperatorContext op = new JoinOperatorContext(peek());
            // NATURAL may combine with LEFT, INNER or CROSS; a plain JOIN leaves all four keyword
            // fields null.
            if (isKeyword("NATURAL")) op.natural = op.add(next());
            if (isKeyword("LEFT")) {
                op.left = op.add(next());
                if (isKeyword("OUTER")) op.add(next());
            } else if (isKeyword("INNER")) {
                op.inner = op.add(next());
            } else if (isKeyword("CROSS")) {
                op.cross = op.add(next());
            }
            op.add(expectKeyword("JOIN"));
            join.add(op);
            join.add(selectCore());
            // A constraint node is added after every join even without ON, keeping children in
            // groups of three so joinConstraint(i) pairs with joinOperator(i); without ON its
            // expression stays null.
            JoinConstraintContext constraint = new JoinConstraintContext(peek());
            if (isKeyword("ON")) {
                constraint.add(next());
                constraint.expression = constraint.add(expression());
            }
            join.add(constraint);
        }
        return join;
    }

    private boolean isJoinStart() {
        return isKeyword("JOIN") || isKeyword("INNER") || isKeyword("LEFT") || isKeyword("CROSS") || isKeyword("NATURAL");
    }

    private SelectCoreContext selectCore() {
        SelectCoreContext core = new SelectCoreContext(peek());
        // A parenthesised subquery is parsed as a full SELECT, and no alias is read after it.
        if (isOperator("(")) {
            core.add(next());
            core.selectStatement = core.add(selectStatement());
            core.add(expectOperator(")"));
            return core;
        }
        ExprContext.ColumnNameContext table = name();
        // A name followed by '(' is a table-valued function; the call node holding its arguments
        // is added as a child but kept in no field.
        if (isOperator("(")) {
            core.tableFunctionName = core.add(table);
            core.add(functionCall(table));
            return core;
        }
        core.tableName = core.add(table);
        if (isKeyword("AS")) core.add(next());
        if (isName() && !isReserved(peek())) core.tableAlias = core.add(name());
        if (isKeyword("INDEXED")) {
            SelectCoreContext indexed = new SelectCoreContext(peek());
            indexed.add(next());
            indexed.add(expectKeyword("BY"));
            indexed.add(name());
            core.indexedBy = core.add(indexed);
        }
        return core;
    }

    private ExprContext expression() {
        return or();
    }

    /**
     * Left-associative: 'a OR b OR c' builds (a OR b) OR c, each step wrapping the tree so far in
     * a new BinaryContext.
     */
    private ExprContext or() {
        ExprContext left = and();
        while (isKeyword("OR")) left = binary(left, next(), and());
        return left;
    }

    private ExprContext and() {
        ExprContext left = not();
        while (isKeyword("AND")) left = binary(left, next(), not());
        return left;
    }

    /**
     * The recursion lets NOT repeat, so 'NOT NOT x' nests two UnaryContext nodes; NOT binds
     * tighter than AND and OR but looser than comparisons.
     */
    private ExprContext not() {
        if (!isKeyword("NOT")) return predicate();
        ExprContext.UnaryContext u = new ExprContext.UnaryContext(peek());
        u.operator = u.add(next()).getText().toUpperCase();
        u.operand = u.add(not());
        return u;
    }

    private ExprContext binary(ExprContext left, Token operator, ExprContext right) {
        ExprContext.BinaryContext b = new ExprContext.BinaryContext(left.getStart());
        b.left = b.add(left);
        b.add(operator);
        b.operator = operator.getText().toUpperCase();
        b.right = b.add(right);
        return b;
    }

    private ExprContext predicate() {
        ExprContext left = primary();
        // At most one comparison per predicate, with primaries on both sides, so 'a = b = c' stops
        // after b and fails at the end-of-statement check; a side that needs AND or OR must be
        // parenthesised.
        if (isOperator("=") || isOperator("==") || isOperator("<>") || isOperator("!=") || isOperator("<") || isOperator("<=")
                || isOperator(">") || isOperator(">=")) {
            return binary(left, next(), primary());
        }
        if (isKeyword("IS")) {
            ExprContext.IsNullContext is = new ExprContext.IsNullContext(left.getStart());
            is.operand = is.add(left);
            is.add(next());
            if (isKeyword("NOT")) is.not = is.add(next()) != null;
            is.add(expectKeyword("NULL"));
            return is;
        }
        // NOT is consumed here only when IN, LIKE or BETWEEN comes right after it; otherwise it is
        // left in place.
        boolean not = isKeyword("NOT") && (isKeywordAt(1, "IN") || isKeywordAt(1, "LIKE") || isKeywordAt(1, "BETWEEN"));
        Token notToken = not ? next() : null;
        if (isKeyword("IN")) {
            ExprContext.InContext in = new ExprContext.InContext(left.getStart());
            in.operand = in.add(left);
            if (notToken != null) in.add(notToken);
            in.not = not;
            in.add(next());
            in.add(expectOperator("("));
            // Values are primaries, read at least once, so 'x IN (1, 2)' works but an empty '()'
            // fails in primary.
            do {
                in.values.add(in.add(primary()));
            } while (accept(",", in));
            in.add(expectOperator(")"));
            return in;
        }
        if (isKeyword("LIKE")) {
            ExprContext.LikeContext like = new ExprContext.LikeContext(left.getStart());
            like.operand = like.add(left);
            like.not = not;
            like.add(next());
            like.pattern = like.add(primary());
            return like;
        }
        if (isKeyword("BETWEEN")) {
            ExprContext.BetweenContext between = new ExprContext.BetweenContext(left.getStart());
            between.operand = between.add(left);
            between.not = not;
            between.add(next());
            between.low = between.add(primary());
            // This AND belongs to BETWEEN; because low and high are primaries it is not read as a
            // logical AND, so 'x BETWEEN 1 AND 5' gives low 1 and high 5.
            between.add(expectKeyword("AND"));
            between.high = between.add(primary());
            return between;
        }
        if (not) throw unexpected("IN, LIKE or BETWEEN");
        return left;
    }

    private ExprContext primary() {
        Token t = peek();
        if (isOperator("(")) {
            ExprContext.ParensContext p = new ExprContext.ParensContext(t);
            p.add(next());
            p.inner = p.add(expression());
            p.add(expectOperator(")"));
            return p;
        }
        // A sign applies to the following primary and may repeat, so '- -1' nests two UnaryContext
        // nodes; the operator text is kept as written.
        if (isOperator("-") || isOperator("+")) {
            ExprContext.UnaryContext u = new ExprContext.UnaryContext(t);
            u.operator = u.add(next()).getText();
            u.operand = u.add(primary());
            return u;
        }
        // NULL, TRUE and FALSE are name tokens matched without case; they become literals here,
        // before the reserved-name check below.
        if (t.getType() == SqlLexer.STRING || t.getType() == SqlLexer.NUMBER || isKeyword("NULL") || isKeyword("TRUE") || isKeyword("FALSE")) {
            return new ExprContext.LiteralContext(next());
        }
        if (isName() && !isReserved(t)) {
            ExprContext.ColumnNameContext name = name();
            // A name directly followed by '(' is a function call, e.g. COUNT(*); otherwise it is a
            // column name, possibly dotted.
            return isOperator("(") ? functionCall(name) : name;
        }
        throw unexpected("a value or a field name");
    }

    private ExprContext.FunctionCallContext functionCall(ExprContext.ColumnNameContext name) {
        ExprContext.FunctionCallContext call = new ExprContext.FunctionCallContext(name.getStart());
        call.add(name);
        // call.name is the upper-cased name, so count becomes COUNT; '*' sets star and leaves
        // arguments empty, as does '()'.
        call.name = name.getName().toUpperCase();
        call.add(next());
        if (isOperator("*")) {
            call.add(next());
            call.star = true;
        } else if (!isOperator(")")) {
            do {
                call.arguments.add(call.add(expression()));
            } while (accept(",", call));
        }
        call.add(expectOperator(")"));
        return call;
    }

    private ExprContext.ColumnNameContext name() {
        ExprContext.ColumnNameContext name = new ExprContext.ColumnNameContext(peek());
        while (true) {
            if (!isName()) throw unexpected("a name");
            name.parts.add(name.add(next()).getText());
            // A dot continues the name only when another name follows, so in 't.*' the name stops
            // at t and leaves '.' for the caller.
            if (!(isOperator(".") && (isNameAt(1)))) return name;
            name.add(next());
        }
    }

    // ---- tokens

    private Token peek() {
        return tokens.get(index);
    }

    private Token next() {
        Token t = tokens.get(index);
        if (t.getType() != Token.EOF) index++;
        return t;
    }

    private boolean isName() {
        return isNameAt(0);
    }

    private boolean isNameAt(int ahead) {
        // Positions past the end clamp to the EOF token, so lookahead near the end compares
        // against it and returns false.
        int type = tokens.get(Math.min(index + ahead, tokens.size() - 1)).getType();
        return type == SqlLexer.NAME || type == SqlLexer.QUOTED_NAME;
    }

    private static boolean isReserved(Token t) {
        // Only unquoted names can be reserved, so a bracketed or backquoted from is usable as a
        // name.
        return t.getType() == SqlLexer.NAME && RESERVED.contains(t.getText().toUpperCase());
    }

    private boolean isKeyword(String word) {
        return isKeywordAt(0, word);
    }

    private boolean isKeywordAt(int ahead, String word) {
        Token t = tokens.get(Math.min(index + ahead, tokens.size() - 1));
        // Keywords are unquoted NAME tokens compared without case; a string 'where' or a name
        // [where] never counts.
        return t.getType() == SqlLexer.NAME && t.getText().equalsIgnoreCase(word);
    }

    private boolean isOperator(String op) {
        return isOperatorAt(0, op);
    }

    private boolean isOperatorAt(int ahead, String op) {
        Token t = tokens.get(Math.min(index + ahead, tokens.size() - 1));
        return t.getType() == SqlLexer.OPERATOR && t.getText().equals(op);
    }

    /**
     * Consumes without recording; here it serves only the final optional semicolon, which
     * therefore appears in no node.
     */
    private boolean accept(String op) {
        if (!isOperator(op)) return false;
        next();
        return true;
    }

    private boolean accept(String op, SqlContext<?> into) {
        if (!isOperator(op)) return false;
        into.add(next());
        return true;
    }

    private Token expectKeyword(String word) {
        if (!isKeyword(word)) throw unexpected(word);
        return next();
    }

    private Token expectOperator(String op) {
        if (!isOperator(op)) throw unexpected("'" + op + "'");
        return next();
    }

    /**
     * Returns the exception for the caller to throw; at token x where FROM is required the message
     * reads Unexpected token: 'x', expected FROM, and the UnexpectedTokenContext carries the
     * token's position.
     */
    private MongoAppController unexpected(String expected) {
        Token t = peek();
        String found = t.getType() == Token.EOF ? "end of statement" : "'" + t.getText() + "'";
        return new MongoAppController(sql, new UnexpectedTokenContext(t), "Unexpected token: " + found + ", expected " + expected);
    }
}
