/*
 * Parses scripts with the ANTLR lexer and parser classes and walks the context tree, checking
 * where calls, member access, objects, arrays, tags and statement terminators land. It also checks
 * ScriptAnalysis's report of the first syntax error, and of the first function's name and
 * parameters.
 */
package app.utils.grammar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.junit.jupiter.api.Test;

class GrammarParserTest {

    private static ScriptContext parse(String script) {
        GrammarLexer lexer = new GrammarLexer(CharStreams.fromString(script));
        GrammarParser parser = new GrammarParser(new CommonTokenStream(lexer));
        // The console error listener is removed so syntax errors are not printed; ANTLR still
        // recovers and returns a tree.
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        return parser.program();
    }

    /** The expression that a statement item holds, below its operand wrappers. */
    private static ExpressionContext chain(ItemContext item) {
        // Each step takes the first child context of the named type: statement, then expression
        // statement, then unary, then the unary's operand.
        UnaryContext unary = item.getRuleContext(StatementContext.class, 0).getRuleContext(ExpressionStatementContext.class, 0)
                .getRuleContext(UnaryContext.class, 0);
        return unary.getOperand().getRuleContext(ExpressionContext.class, 0);
    }

    @Test
    void parsesCallsObjectsAndArraysIntoTheirContexts() {
        // Three items result: the find call, the assignment, and a last item that holds the end of
        // file.
        ScriptContext script = parse("db.orders.find({qty: 2, tags: [\"a\", 'b']}); x = {day: #today}");
        List<ItemContext> items = script.getRuleContexts(ItemContext.class);
        assertEquals(3, items.size());

        // The call is a PrefixedContext whose receiver is a chain of selectors read from the
        // outside in: find on orders on the identifier db.
        PrefixedContext find = assertInstanceOf(PrefixedContext.class, chain(items.get(0)));
        SelectorContext member = assertInstanceOf(SelectorContext.class, find.receiver());
        assertEquals("find", member.qualifiedName().node().getText());
        assertEquals("orders", ((SelectorContext) member.receiver()).qualifiedName().getText());
        assertEquals("db", ((IdentifierContext) ((SelectorContext) member.receiver()).receiver()).node().getText());
        assertEquals(1, find.parameters().argumentList().size());
        // Token types are checked as the lexer's raw type numbers, so these assertions depend on
        // the grammar's token numbering.
        assertEquals(7, find.parameters().getStart().getType());
        assertEquals(8, find.parameters().getStop().getType());

        // The object literal sits two levels below the argument's expression.
        BraceContext object = (BraceContext) find.parameters().argument(0).expression().getChild(0).getChild(0);
        assertEquals(9, object.getStart().getType());
        assertEquals(11, object.getStop().getType());
        // Each key/value entry of the object is an AccessContext, cast here to PairContext to read
        // its key.
        List<AccessContext> pairs = object.getRuleContexts(AccessContext.class);
        assertEquals(2, pairs.size());
        assertEquals("qty", ((PairContext) pairs.get(0)).getKey().getText());
        assertEquals(13, object.getToken(13, 0).getSymbol().getType());
        // The tags value is unwrapped three levels to reach the array, whose list holds both
        // strings despite their different quote styles.
        BracketContext array = (BracketContext) ((PairContext) pairs.get(1)).getValue().getChild(0).getChild(0).getChild(0);
        assertEquals(2, array.getInner().getRuleContext(ListContext.class, 0).getElements().size());
        assertNotNull(array.getToken5());
        assertNotNull(array.getToken6());
        assertNotNull(items.get(0).getRuleContext(StatementContext.class, 0).getRuleContext(TerminatorContext.class, 0).getToken12());

        // The assignment forms a sequence whose expression at index 1 holds the tag, and the tag's
        // selector token and name are checked separately.
        SelectContext tag = (SelectContext) items.get(1).getRuleContext(StatementContext.class, 0)
                .getRuleContext(ExpressionStatementContext.class, 0).getRuleContext(SequenceContext.class, 0).getExpression(1)
                .getChild(0).getChild(0).getChild(1);
        assertEquals("today", tag.node().getText());
        assertEquals("#", tag.selectorToken().getText());
        assertEquals(Token.EOF, items.get(2).getEof().getEofToken().getSymbol().getType());
    }

    @Test
    void firstSyntaxErrorIsLocated() {
        ScriptAnalysis analysis = new ScriptAnalysis("function (key, values) {\n  return values ]\n  }}\n");
        assertFalse(analysis.isValid());
        assertEquals(2, analysis.getErrorLine());
        assertEquals(List.of("syntax error on line 2 near character 16: ]"), analysis.getErrors());

        // An unfinished script reports the missing expression at character 21, the length of the
        // script.
        ScriptAnalysis missing = new ScriptAnalysis("db.orders.find({qty: ");
        assertEquals(List.of("syntax error on line 1 near character 21: <missing expression>"), missing.getErrors());
    }

    @Test
    void firstFunctionGivesNameAndParameters() {
        // The first function is the anonymous one assigned to f, so its name is empty while its
        // parameters are key and values; g comes second and is not used.
        ScriptAnalysis analysis = new ScriptAnalysis("var f = function (key, values) { if (key) { return values.length; } };\nfunction g(a) { }");
        assertTrue(analysis.isValid());
        assertEquals("", analysis.getFunctionName());
        assertEquals(List.of("key", "values"), analysis.getParameterNames());
        // Default values and a loop in the body do not hide the name g. A script without any
        // function gives null, not an empty string.
        assertEquals("g", new ScriptAnalysis("function g(a, b = 1) { for (var i = 0; i < 2; i++) { a += i } return a }").getFunctionName());
        assertEquals(null, new ScriptAnalysis("db.orders.count()").getFunctionName());
    }
}
