package t3.utils.mongo.query.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.antlr.v4.runtime.Token;

/**
 * An SQL expression; the nested classes are its forms.
 */
public abstract class ExprContext<C extends ExprContext<C>> extends SqlContext<C> {

    /**
     * dispatch names the visitor method for this form; SqlContext.accept calls it.
     */
    protected ExprContext(Token start, BiFunction<ParseTreeVisitorBase, C, Object> dispatch) {
        super(start, dispatch);
    }

    /** A string, number, TRUE, FALSE or NULL. */
    public static class LiteralContext extends ExprContext<LiteralContext> {
        /**
         * The forms' fields are public and filled by the parser after construction; a constructor
         * records only the start token and the visitor method.
         */
        public final Token value;

        LiteralContext(Token value) {
            super(value, ParseTreeVisitorBase::visitLiteral);
            this.value = value;
            // Added as a child so this node's extent covers the token.
            add(value);
        }
    }

    /** A name, possibly qualified: a.b.c. */
    public static class ColumnNameContext extends ExprContext<ColumnNameContext> {
        /**
         * getName joins these with '.': parts "a" and "b" give "a.b".
         */
        public final List<String> parts = new ArrayList<>();

        ColumnNameContext(Token start) {
            super(start, ParseTreeVisitorBase::visitColumnName);
        }

        public String getName() {
            return String.join(".", parts);
        }
    }

    /**
     * A parenthesized expression; inner is the expression inside.
     */
    public static class ParensContext extends ExprContext<ParensContext> {
        public ExprContext inner;

        ParensContext(Token start) {
            super(start, ParseTreeVisitorBase::visitParens);
        }
    }

    /** NOT expr or -expr. */
    public static class UnaryContext extends ExprContext<UnaryContext> {
        public String operator;
        public ExprContext operand;

        UnaryContext(Token start) {
            super(start, ParseTreeVisitorBase::visitUnary);
        }
    }

    /** left operator right, with operator one of AND, OR, =, <>, <, <=, >, >=. */
    public static class BinaryContext extends ExprContext<BinaryContext> {
        public String operator;
        public ExprContext left, right;

        BinaryContext(Token start) {
            super(start, ParseTreeVisitorBase::visitBinary);
        }
    }

    /** expr [NOT] IN (values). */
    public static class InContext extends ExprContext<InContext> {
        public boolean not;
        public ExprContext operand;
        /**
         * Starts empty and is never null; the parser appends to it.
         */
        public final List<ExprContext> values = new ArrayList<>();

        InContext(Token start) {
            super(start, ParseTreeVisitorBase::visitIn);
        }
    }

    /** expr [NOT] LIKE pattern. */
    public static class LikeContext extends ExprContext<LikeContext> {
        public boolean not;
        public ExprContext operand, pattern;

        LikeContext(Token start) {
            super(start, ParseTreeVisitorBase::visitLike);
        }
    }

    /** expr IS [NOT] NULL. */
    public static class IsNullContext extends ExprContext<IsNullContext> {
        public boolean not;
        public ExprContext operand;

        IsNullContext(Token start) {
            super(start, ParseTreeVisitorBase::visitIsNull);
        }
    }

    /** expr [NOT] BETWEEN low AND high. */
    public static class BetweenContext extends ExprContext<BetweenContext> {
        public boolean not;
        public ExprContext operand, low, high;

        BetweenContext(Token start) {
            super(start, ParseTreeVisitorBase::visitBetween);
        }
    }

    /** name(arguments) or name(*); star is true for the latter. */
    public static class FunctionCallContext extends ExprContext<FunctionCallContext> {
        public String name;
        public boolean star;
        /**
         * Starts empty and is never null, whatever star is.
         */
        public final List<ExprContext> arguments = new ArrayList<>();

        FunctionCallContext(Token start) {
            super(start, ParseTreeVisitorBase::visitFunctionCall);
        }
    }
}
