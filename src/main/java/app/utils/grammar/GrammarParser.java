/*
 * script reads items until EOF, each being a function definition, a variable or constant
 * definition, or a statement; statements descend into blocks, keyword heads and expressions, and
 * expressions into prefixed operands, member-access chains and primaries. All methods share the
 * current context _ctx: open attaches a new context as a child and makes it current, close returns
 * to its parent and sets its stop token, and wrap slides a new parent in above a node already
 * built. Loops that could make no progress force one token out through unexpected, or break.
 */
package app.utils.grammar;

import static app.utils.grammar.GrammarLexer.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.Pair;

/**
 * Recursive-descent parser for the shell's script language (JavaScript as the shell reads it),
 * written by hand on the ANTLR runtime so that it builds this package's context classes. It never
 * stops at an error: a missing token becomes an error node holding a "missing" token, an
 * unexpected one an error node holding that token, and both are reported to the error listeners.
 */
public class GrammarParser extends Parser {
	/**
	 * Eighty-three rule names, empty except the five set below; getRuleNames returns this array.
	 */
	private static final String[] RULE_NAMES = new String[83];
	private static final Set<String> PREFIX_OPERATORS = Set.of("-", "+", "~", "++", "--", "...");
	private static final Set<String> PREFIX_KEYWORDS = Set.of("typeof", "void", "delete", "await", "new", "yield");

	static {
		Arrays.fill(RULE_NAMES, "");
		RULE_NAMES[4] = "list";
		RULE_NAMES[6] = "item";
		RULE_NAMES[18] = "terminator";
		RULE_NAMES[55] = "bracket";
		RULE_NAMES[82] = "eof";
	}

	/**
	 * Set once take consumes EOF; from then on close uses the EOF token as every stop token.
	 */
	private boolean eofMatched;

	public GrammarParser(TokenStream input) {
		super(input);
	}

	/** Parses the whole input; the same as {@link #script()}. */
	public ScriptContext program() {
		return script();
	}

	public ScriptContext script() {
		// The root has no parent and becomes _ctx, so every later context hangs below it.
		ScriptContext script = open(new ScriptContext(null, -1));
		while (la(1) != Token.EOF) {
			int at = _input.index();
			item();
			// When an item consumed nothing, as on a stray } where primary only records a missing
			// expression, unexpected consumes that token so the loop cannot spin.
			if (_input.index() == at) {
				unexpected();
			}
		}
		// After the last item, one more item holding an EofContext takes the EOF token, which sets
		// eofMatched so these three closes all stop at EOF.
		ItemContext last = open(new ItemContext(_ctx, 0));
		EofContext eof = open(new EofContext(_ctx, 0));
		take();
		close(eof);
		close(last);
		return close(script);
	}

	private void item() {
		ItemContext item = open(new ItemContext(_ctx, 0));
		// The definition node wraps an expression; primary then builds the declaration from the
		// function keyword.
		if (isKeyword("function")) {
			FunctionDefinitionContext definition = open(new FunctionDefinitionContext(_ctx, 0));
			expression();
			terminator();
			close(definition);
		} else if (isKeyword("var", "let", "const")) {
			definition();
		} else {
			statement();
		}
		close(item);
	}

	private void definition() {
		// Only const yields a ConstantDefinitionContext; var and let both yield
		// VariableDefinitionContext.
		boolean constant = lt(1).getText().equals("const");
		ParserRuleContext definition = open(constant ? new ConstantDefinitionContext(_ctx, 0) : new VariableDefinitionContext(_ctx, 0));
		take();
		declarators();
		terminator();
		close(definition);
	}

	private void declarators() {
		declarator();
		while (la(1) == COMMA) {
			take();
			declarator();
		}
	}

	private void declarator() {
		VariableDeclaratorContext declarator = open(new VariableDeclaratorContext(_ctx, 0));
		if (isOperator("...")) {
			take();
		}
		if (la(1) == IDENTIFIER) {
			identifier();
		} else if (la(1) == LBRACE || la(1) == LBRACKET) {
			expression();
		} else {
			missing(IDENTIFIER, "name");
		}
		if (isOperator("=")) {
			take();
			VariableInitializerContext initializer = open(new VariableInitializerContext(_ctx, 0));
			expression();
			close(initializer);
		}
		close(declarator);
	}

	private void statement() {
		StatementContext statement = open(new StatementContext(_ctx, 0));
		if (la(1) == LBRACE) {
			block();
		} else if (la(1) == SEMI) {
			terminator();
		} else if (la(1) == RPAREN || la(1) == RBRACKET) {
			unexpected();
		} else if (la(1) != KEYWORD || !keywordStatement()) {
			ExpressionStatementContext expression = open(new ExpressionStatementContext(_ctx, 0));
			expressions();
			close(expression);
			terminator();
		}
		close(statement);
	}

	/** Parses a statement that a keyword starts; false when the keyword starts an expression. */
	private boolean keywordStatement() {
		String word = lt(1).getText();
		switch (word) {
		case "var", "let", "const" -> definition();
		case "if", "while", "for", "with", "switch" -> {
			take();
			head();
			statement();
			if (word.equals("if") && isKeyword("else")) {
				take();
				statement();
			}
		}
		case "do" -> {
			take();
			statement();
			if (isKeyword("while")) {
				take();
				head();
			}
			terminator();
		}
		case "try" -> {
			take();
			block();
			while (isKeyword("catch", "finally")) {
				take();
				if (la(1) == LPAREN) {
					head();
				}
				block();
			}
		}
		case "else", "finally" -> {
			take();
			statement();
		}
		case "return", "throw" -> {
			take();
			// No value is read when a line break follows return or throw, so the next line starts
			// a new statement.
			if (la(1) != SEMI && la(1) != RBRACE && la(1) != Token.EOF && !newlineBefore()) {
				expressions();
			}
			terminator();
		}
		case "break", "continue", "debugger" -> {
			take();
			// A label is taken only when it is on the same line.
			if (la(1) == IDENTIFIER && !newlineBefore()) {
				take();
			}
			terminator();
		}
		// case and default are statements of their own, so a switch body parses as a plain block
		// of statements.
		case "case" -> {
			take();
			expression();
			expect(COLON, "':'");
		}
		case "default" -> {
			take();
			expect(COLON, "':'");
		}
		default -> {
			return false;
		}
		}
		return true;
	}

	/** The parenthesized head of if, while, for, with, switch and catch. */
	private void head() {
		if (!expect(LPAREN, "'('")) {
			return;
		}
		// Tokens are read until ')', covering heads such as (let i = 0; i < n; i++) and (const k
		// of o): declarations, ';', in and of are taken directly, anything else is parsed as an
		// expression.
		while (la(1) != RPAREN && la(1) != Token.EOF) {
			int at = _input.index();
			if (isKeyword("var", "let", "const")) {
				take();
				declarators();
			} else if (la(1) == SEMI || isKeyword("in", "of")) {
				take();
			} else {
				expression();
			}
			// No progress, for example on a ] inside the head, ends the loop and lets expect
			// report the missing ')'.
			if (_input.index() == at) {
				break;
			}
		}
		expect(RPAREN, "')'");
	}

	private void terminator() {
		// The ';' is optional; without one no terminator node is built.
		if (la(1) == SEMI) {
			TerminatorContext terminator = open(new TerminatorContext(_ctx, 0));
			take();
			close(terminator);
		}
	}

	private void block() {
		BlockContext block = open(new BlockContext(_ctx, 0));
		if (expect(LBRACE, "'{'")) {
			while (la(1) != RBRACE && la(1) != Token.EOF) {
				int at = _input.index();
				statement();
				if (_input.index() == at) {
					unexpected();
				}
			}
			expect(RBRACE, "'}'");
		}
		close(block);
	}

	private void expressions() {
		expression();
		while (la(1) == COMMA) {
			take();
			expression();
		}
	}

	/** Operands joined by binary, assignment and conditional operators form one sequence. */
	private ExpressionContext expression() {
		// The parent is saved before unary attaches the first operand to it, because wrap must put
		// the sequence in that same place.
		ParserRuleContext parent = _ctx;
		ExpressionContext first = unary();
		if (!binaryOperator()) {
			return first;
		}
		// With no operator the operand is returned alone; otherwise it moves into a
		// SequenceContext and all later tokens become its children, so a = b + c gives one
		// sequence holding a, =, b, + and c.
		SequenceContext sequence = wrap(first, new SequenceContext(new ExpressionContext(parent, 0)));
		while (binaryOperator()) {
			String operator = lt(1).getText();
			take();
			// ? parses the true branch, ':' and the false branch inside the same sequence; =>
			// before a brace parses a block body.
			if (operator.equals("?")) {
				expression();
				expect(COLON, "':'");
				expression();
			} else if (operator.equals("=>") && la(1) == LBRACE) {
				block();
			} else {
				unary();
			}
		}
		return close(sequence);
	}

	private boolean binaryOperator() {
		// ... is left out because it is a prefix spread, not a joining operator; in, of and
		// instanceof join operands like operators.
		return (la(1) == OPERATOR && !lt(1).getText().equals("...")) || isKeyword("in", "of", "instanceof");
	}

	private ExpressionContext unary() {
		ExpressionContext generic = new ExpressionContext(_ctx, 0);
		// !( ... ) becomes a NegatedContext over the whole parenthesized list; a ! before anything
		// else is an ordinary prefix.
		if (la(1) == BANG && la(2) == LPAREN) {
			NegatedContext negated = open(new NegatedContext(generic));
			take();
			take();
			expressions();
			expect(RPAREN, "')'");
			return close(negated);
		}
		// Prefixes nest by recursion: typeof -x gives a prefixed node whose operand is another
		// prefixed node.
		if (la(1) == BANG || (la(1) == OPERATOR && PREFIX_OPERATORS.contains(lt(1).getText()))
				|| (la(1) == KEYWORD && PREFIX_KEYWORDS.contains(lt(1).getText()))) {
			PrefixedContext prefixed = open(new PrefixedContext(generic));
			PrefixOperatorContext operator = open(new PrefixOperatorContext(_ctx, 0));
			take();
			close(operator);
			unary();
			return close(prefixed);
		}
		UnaryContext unary = open(new UnaryContext(generic));
		memberAccess();
		return close(unary);
	}

	/** A primary followed by member accesses (Selector), index accesses (Call) and calls (Prefixed). */
	private void memberAccess() {
		MemberAccessContext access = open(new MemberAccessContext(_ctx, 0));
		ParserRuleContext node = primary();
		while (true) {
			if (la(1) == DOT) {
				SelectorContext selector = wrap(node, new SelectorContext(new ExpressionContext(access, 0)));
				take();
				// A # after the dot is consumed before the name.
				if (la(1) == HASH) {
					take();
				}
				// Keywords are accepted as names after a dot, as in a.default.
				if (la(1) == IDENTIFIER || la(1) == KEYWORD) {
					QualifiedNameContext name = open(new QualifiedNameContext(_ctx, 0));
					node();
					close(name);
				} else {
					missing(IDENTIFIER, "name");
				}
				node = close(selector);
			} else if (la(1) == LBRACKET) {
				CallContext call = wrap(node, new CallContext(new ExpressionContext(access, 0)));
				take();
				ArgumentsContext arguments = open(new ArgumentsContext(_ctx, 0));
				if (la(1) != RBRACKET) {
					expressions();
				}
				close(arguments);
				expect(RBRACKET, "']'");
				node = close(call);
			} else if (la(1) == LPAREN) {
				PrefixedContext call = wrap(node, new PrefixedContext(new ExpressionContext(access, 0)));
				parameters();
				node = close(call);
			} else if (la(1) == TEMPLATE || (la(1) == OPERATOR && (isOperator("++") || isOperator("--")) && !newlineBefore())) {
				take();
			} else {
				break;
			}
		}
		close(access);
	}

	private void parameters() {
		ParametersContext parameters = open(new ParametersContext(_ctx, 0));
		take();
		if (la(1) != RPAREN && la(1) != Token.EOF) {
			ArgumentListContext list = open(new ArgumentListContext(_ctx, 0));
			argument();
			// The loop stops at a comma followed by ')', which is then taken as a trailing comma:
			// f(a, b,) gives two arguments.
			while (la(1) == COMMA && la(2) != RPAREN) {
				take();
				argument();
			}
			if (la(1) == COMMA) {
				take();
			}
			close(list);
		}
		expect(RPAREN, "')'");
		close(parameters);
	}

	private void argument() {
		ArgumentContext argument = open(new ArgumentContext(_ctx, 0));
		expression();
		close(argument);
	}

	private ParserRuleContext primary() {
		int type = la(1);
		String text = lt(1).getText();
		if (type == IDENTIFIER || (type == KEYWORD && (text.equals("this") || text.equals("super")))) {
			return identifier();
		}
		if (type == NUMBER || type == TEMPLATE || (type == KEYWORD && Set.of("true", "false", "null", "undefined").contains(text))) {
			return leaf(new LiteralContext(_ctx, 0));
		}
		// Unterminated strings still yield string literal nodes, so a half-typed string stays in
		// the tree.
		if (type == STRING || type == SINGLE_QUOTED || type == UNTERMINATED_STRING || type == UNTERMINATED_SINGLE_QUOTED) {
			return leaf(new StringLiteralContext(_ctx, 0));
		}
		if (type == KEYWORD && text.equals("function")) {
			return declaration();
		}
		if (type == LBRACE) {
			return brace();
		}
		if (type == LBRACKET) {
			return bracket();
		}
		if (type == LPAREN) {
			ParenthesizedContext parenthesized = open(new ParenthesizedContext(new ExpressionContext(_ctx, 0)));
			take();
			if (la(1) != RPAREN) {
				expressions();
			}
			expect(RPAREN, "')'");
			return close(parenthesized);
		}
		ErrorContext error = open(new ErrorContext(_ctx, 0));
		// Before a closing token or end of input nothing is consumed and a missing expression is
		// recorded; any other token is consumed as extraneous.
		if (Set.of(RPAREN, RBRACKET, RBRACE, SEMI, COMMA, COLON, Token.EOF).contains(type)) {
			missing(IDENTIFIER, "expression");
		} else {
			unexpected();
		}
		return close(error);
	}

	private IdentifierContext identifier() {
		IdentifierContext identifier = open(new IdentifierContext(_ctx, 0));
		node();
		return close(identifier);
	}

	private void node() {
		NodeContext node = open(new NodeContext(_ctx, 0));
		take();
		close(node);
	}

	private <T extends ParserRuleContext> T leaf(T context) {
		open(context);
		take();
		return close(context);
	}

	private ExpressionContext declaration() {
		// Nests the declaration expression, the function element and its signature (optional name,
		// parameter list); the body block follows the closed signature.
		DeclarationContext declaration = open(new DeclarationContext(new ExpressionContext(_ctx, 0)));
		FunctionElementContext function = open(new FunctionElementContext(new DeclaredElementContext(_ctx, 0)));
		MethodDeclarationContext signature = open(new MethodDeclarationContext(_ctx, 0));
		take();
		if (isOperator("*")) {
			take();
		}
		if (la(1) == IDENTIFIER) {
			identifier();
		}
		ParameterListContext list = open(new ParameterListContext(_ctx, 0));
		if (expect(LPAREN, "'('")) {
			// Parameters are declarators, so defaults, rest and patterns parse; the loop also
			// stops at { so a missing ')' still lets the body parse.
			while (la(1) != RPAREN && la(1) != LBRACE && la(1) != Token.EOF) {
				ParameterContext parameter = open(new ParameterContext(_ctx, 0));
				declarator();
				close(parameter);
				if (la(1) != COMMA) {
					break;
				}
				take();
			}
			expect(RPAREN, "')'");
		}
		close(list);
		close(signature);
		block();
		close(function);
		return close(declaration);
	}

	/** An object literal: members separated by commas, between braces. */
	private BraceContext brace() {
		BraceContext brace = open(new BraceContext(_ctx, 0));
		take();
		// The loop also stops at ) and ], so an unbalanced closer ends the object and expect
		// reports the missing '}'.
		while (la(1) != RBRACE && la(1) != RPAREN && la(1) != RBRACKET && la(1) != Token.EOF) {
			int at = _input.index();
			member();
			if (la(1) == COMMA) {
				take();
			} else if (_input.index() == at) {
				unexpected();
			} else if (la(1) != RBRACE && la(1) != RPAREN && la(1) != RBRACKET && la(1) != Token.EOF) {
				missing(COMMA, "','");
			}
		}
		expect(RBRACE, "'}'");
		return close(brace);
	}

	/** A member: key and value (Pair), or key and tag (Select). */
	private void member() {
		AccessContext generic = new AccessContext(_ctx, 0);
		// Key, ':' and '#' make a Select: the key becomes a SelectTargetContext leaf, ':' and '#'
		// are consumed, and a name follows.
		if (isKey(1) && la(2) == COLON && la(3) == HASH) {
			SelectContext select = open(new SelectContext(generic));
			leaf(new SelectTargetContext(_ctx, 0));
			take();
			take();
			if (la(1) == IDENTIFIER || la(1) == KEYWORD) {
				identifier();
			} else {
				missing(IDENTIFIER, "name");
			}
			close(select);
			return;
		}
		PairContext pair = open(new PairContext(generic));
		PairKeyContext key = open(new PairKeyContext(_ctx, 0));
		// A key is a word, string or number token, a computed [expression], or a spread
		// ...expression.
		if (isKey(1)) {
			take();
		} else if (la(1) == LBRACKET) {
			take();
			expression();
			expect(RBRACKET, "']'");
		} else if (isOperator("...")) {
			take();
			expression();
		} else {
			missing(IDENTIFIER, "key");
		}
		close(key);
		// Without ':' the pair has no value node, as for shorthand {a, b} or a spread.
		if (la(1) == COLON) {
			take();
			PairValueContext value = open(new PairValueContext(_ctx, 0));
			expression();
			close(value);
		}
		close(pair);
	}

	private boolean isKey(int i) {
		return Set.of(IDENTIFIER, KEYWORD, STRING, SINGLE_QUOTED, NUMBER, UNTERMINATED_STRING, UNTERMINATED_SINGLE_QUOTED).contains(la(i));
	}

	/** An array literal: its elements in a list between brackets. */
	private BracketContext bracket() {
		BracketContext bracket = open(new BracketContext(_ctx, 0));
		take();
		BracketContentContext content = open(new BracketContentContext(_ctx, 0));
		ListContext list = open(new ListContext(_ctx, 0));
		while (la(1) != RBRACKET && la(1) != RPAREN && la(1) != RBRACE && la(1) != Token.EOF) {
			// Commas are skipped, so holes as in [1,,2] produce no element.
			if (la(1) == COMMA) {
				take();
				continue;
			}
			int at = _input.index();
			ElementContext element = open(new ElementContext(_ctx, 0));
			expression();
			close(element);
			if (_input.index() == at) {
				unexpected();
			} else if (la(1) != COMMA && la(1) != RBRACKET) {
				break;
			}
		}
		close(list);
		close(content);
		expect(RBRACKET, "']'");
		return close(bracket);
	}

	private <T extends ParserRuleContext> T open(T context) {
		// start is the next unconsumed token; the context was built with _ctx as its parent, so
		// only the child link is added here.
		context.start = _input.LT(1);
		if (_ctx != null) {
			_ctx.addChild(context);
		}
		_ctx = context;
		return context;
	}

	private <T extends ParserRuleContext> T close(T context) {
		Token last = _input.LT(-1);
		// After EOF is matched the stop is EOF itself, because Parser.consume does not move past
		// EOF and LT(-1) would still point before it; with no earlier token the start serves as
		// stop.
		context.stop = eofMatched ? _input.LT(1) : last != null ? last : context.start;
		_ctx = context.getParent();
		return context;
	}

	/** Puts wrapper in the place of node, the last child of its parent, with node as its first child. */
	private <T extends ParserRuleContext> T wrap(ParserRuleContext node, T wrapper) {
		ParserRuleContext parent = node.getParent();
		parent.removeLastChild();
		parent.addChild(wrapper);
		node.setParent(wrapper);
		wrapper.addChild(node);
		wrapper.start = node.start;
		// The wrapper becomes current, so the parts that follow are added under it until the
		// caller closes it.
		_ctx = wrapper;
		return wrapper;
	}

	private int la(int i) {
		return _input.LA(i);
	}

	private Token lt(int i) {
		return _input.LT(i);
	}

	private boolean isKeyword(String... words) {
		return la(1) == KEYWORD && Arrays.asList(words).contains(lt(1).getText());
	}

	private boolean isOperator(String text) {
		return la(1) == OPERATOR && lt(1).getText().equals(text);
	}

	private boolean newlineBefore() {
		// The input must be a BufferedTokenStream; a hidden NEWLINE or a comment spanning lines
		// before the current token counts as a break.
		List<Token> hidden = ((BufferedTokenStream) _input).getHiddenTokensToLeft(lt(1).getTokenIndex());
		return hidden != null && hidden.stream().anyMatch(t -> t.getText().contains("\n") || t.getText().contains("\r"));
	}

	private void take() {
		// Parser.consume also adds the token to _ctx as a terminal child while tree building is
		// on.
		if (la(1) == Token.EOF) {
			eofMatched = true;
		}
		consume();
	}

	private boolean expect(int type, String text) {
		if (la(1) == type) {
			take();
			return true;
		}
		missing(type, text);
		return false;
	}

	private void missing(int type, String text) {
		Token at = lt(1);
		// The synthetic token has no input range (-1, -1), text such as <missing ')'>, and the
		// current token's line and column; nothing is consumed.
		Token token = getTokenFactory().create(new Pair<>(at.getTokenSource(), at.getInputStream()), type, "<missing " + text + ">",
				Token.DEFAULT_CHANNEL, -1, -1, at.getLine(), at.getCharPositionInLine());
		_ctx.addErrorNode(createErrorNode(_ctx, token));
		notifyErrorListeners(at, "missing " + text + " at '" + at.getText() + "'", null);
	}

	private void unexpected() {
		Token token = lt(1);
		notifyErrorListeners(token, "extraneous input '" + token.getText() + "'", null);
		_ctx.addErrorNode(createErrorNode(_ctx, token));
		// EOF is recorded but not consumed, so callers at end of input stop through their own EOF
		// checks.
		if (token.getType() != Token.EOF) {
			_input.consume();
		}
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return null;
	}

	@Override
	public String[] getRuleNames() {
		return RULE_NAMES;
	}

	@Override
	public String getGrammarFileName() {
		return "Grammar";
	}

	@Override
	public ATN getATN() {
		return null;
	}
}
