/*
 * Describes where the cursor sits in a parsed script and derives from it the name being completed
 * and the call or index expression around it. create finds the rule context at the cursor and the
 * token just before it, classifies the cursor kind, and builds an instance that is never modified
 * afterwards. getCompletionName first checks isCursorApplicable, then builds the name from the
 * parse tree, the token stream or the quoted string text, depending on the kind. getAccessContext
 * walks tokens leftwards, balancing delimiters, to find the enclosing function call or index
 * access and the argument position within it.
 */
package t3.utils.auth.parse;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.StringUtils;

import app.utils.grammar.ArgumentListContext;
import app.utils.grammar.BraceContext;
import app.utils.grammar.BracketContext;
import app.utils.grammar.CallContext;
import app.utils.grammar.EofContext;
import app.utils.grammar.GrammarLexer;
import app.utils.grammar.LiteralContext;
import app.utils.grammar.MemberAccessContext;
import app.utils.grammar.NodeContext;
import app.utils.grammar.ParametersContext;
import app.utils.grammar.PathContext;
import app.utils.grammar.QualifiedNameContext;
import app.utils.grammar.ScriptContext;

public class CompletionContext {
	private CursorContext kind;
	private ParserRuleContext parseContext;
	private CommonTokenStream tokens;
	private Token token;
	boolean insideText;
	private int cursorPosition;

	private CompletionContext(final CursorContext kind, final boolean insideText, final ParserRuleContext parseContext, final CommonTokenStream tokens, final Token token, final int cursorPosition) {
		this.kind = kind;
		this.insideText = insideText;
		this.parseContext = parseContext;
		this.tokens = tokens;
		this.token = token;
		this.cursorPosition = cursorPosition;
	}

	public CursorContext getKind() {
		return kind;
	}

	public boolean isInsideText() {
		return insideText;
	}

	public ParserRuleContext getParseContext() {
		return parseContext;
	}

	public CommonTokenStream getTokens() {
		return tokens;
	}

	public Token getToken() {
		return token;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

	public NameComponent getCompletionName() {
		if(!isCursorApplicable()) {
			return null;
		}

		// This is the fallback name when no branch below applies, for example a Code cursor with
		// no node and no token.
		NameComponent name = SimpleComponent.atPosition(cursorPosition);

		if(kind == CursorContext.Code) {
			NameComponent node = NameComponent.fromContext(parseContext, cursorPosition);

			if(node != null) {
				name = node;
			} else if(token != null) {
				name = NameComponent.fromTokens(tokens, token, cursorPosition);
			}
		} else if(kind == CursorContext.TerminatedDoubleQuoteStringLiteral || kind == CursorContext.TerminatedSingleQuoteStringLiteral) {
			if(token != null) {
				String text = TokenTexts.textOf(token, cursorPosition);
				// Drops the opening quote; Math.min keeps an empty text from failing, and "\"a.b"
				// becomes "a.b".
				text = text.substring(Math.min(1, text.length()));

				// The quote character is passed along with the stripped text.
				name = NameComponent.parseDottedName(text, TokenTexts.quoteOf(token, cursorPosition), cursorPosition);
			}
		} else if((kind == CursorContext.UnterminatedSingleQuoteStringLiteral || kind == CursorContext.UnterminatedDoubleQuoteStringLiteral) && token != null) {
			// An unterminated string is read from the token stream, the same way as code.
			name = NameComponent.fromTokens(tokens, token, cursorPosition);
		}

		return name;
	}

	/**
	 * Returns the token just before the significant token, but only when that token is a blank
	 * and the previous token starts a MemberAccessContext found from the tree root. Otherwise
	 * returns null, including when there is no previous token.
	 */
	public Token getLeadingToken() {
		Token tok = null;

		if(token != null) {
			tok = TokenTexts.significantToken(tokens, token);
		}

		Token leadingToken = null;
		int tokenIndex = -1;

		if(tok != null) {
			tokenIndex = tok.getTokenIndex();
		}

		// Excludes both the missing-token case (index -1) and the first token, which has no
		// predecessor.
		if(tokenIndex > 0) {
			final Token previousToken = tokens.get(tokenIndex - 1);

			if(tok.getType() == GrammarLexer.WHITESPACE) {
				ParserRuleContext start = parseContext;

				// Climbs to the tree root so that findNode searches the whole script, not just the
				// subtree at the cursor.
				while(start.getParent() != null) {
					start = start.getParent();
				}

				MemberAccessContext accessContext = (MemberAccessContext) TokenTexts.findNode(start, previousToken, MemberAccessContext.class);

				if(accessContext != null && accessContext.getStart() == previousToken) {
					leadingToken = previousToken;
				}
			}
		}

		return leadingToken;
	}

	// opening bracket token type -> matching closing bracket token type
	private static final Map matchingTokenTypes = new HashMap();

	static {
		matchingTokenTypes.put(GrammarLexer.LBRACE, GrammarLexer.RBRACE);
		matchingTokenTypes.put(GrammarLexer.LBRACKET, GrammarLexer.RBRACKET);
		matchingTokenTypes.put(GrammarLexer.LPAREN, GrammarLexer.RPAREN);
	}

	// delimiter token type -> delimiter kind
	private static final Map bracketKinds = new HashMap();

	static {
		bracketKinds.put(GrammarLexer.LBRACE, DelimiterKind.Brace);
		bracketKinds.put(GrammarLexer.LBRACKET, DelimiterKind.Bracket);
		bracketKinds.put(GrammarLexer.LPAREN, DelimiterKind.Parenthesis);
		bracketKinds.put(GrammarLexer.COLON, DelimiterKind.Colon);
		bracketKinds.put(GrammarLexer.COMMA, DelimiterKind.Comma);
	}

	/**
	 * Walks tokens leftwards from the cursor through parseContext and its ancestors, stacking
	 * delimiters in levels with the leftmost at index 0. It stops at an identifier token directly
	 * followed by an unmatched opening type 7 (Parenthesis) or 5 (Bracket). Returns null if no
	 * ancestor has such a start.
	 */
	public CompletionResult getAccessContext() {
		Token start = null;
		CompletionSource source = null;
		List levels = new LinkedList();
		Token lastToken = null;
		ParserRuleContext context = parseContext;
		Token significantToken = null;

		while(context != null && start == null) {
			// The scan starts at the context's stop token, capped at the cursor token. On an
			// ancestor pass it resumes just left of the last token already scanned, so no token is
			// examined twice.
			int endIndex = context.getStop().getTokenIndex();
			int startIndex = context.getStart().getTokenIndex();

			if(token != null && endIndex > token.getTokenIndex()) {
				endIndex = token.getTokenIndex();
			}

			if(lastToken != null) {
				endIndex = lastToken.getTokenIndex() - 1;
			}

			int index = endIndex;

			while(index >= startIndex) {
				final Token t = tokens.get(index);
				final int type = t.getType();

				// levels holds delimiters in left-to-right order. Reaching an opener whose closer
				// is already listed drops the balanced group; for example [RPAREN, COMMA] plus
				// LPAREN becomes [LPAREN, RPAREN, COMMA], then the part after index 1 remains,
				// giving [COMMA].
				if(matchingTokenTypes.keySet().contains(type)) {
					levels.add(0, type);

					int matchingIndex = levels.indexOf(matchingTokenTypes.get(type));
					if(matchingIndex >= 0) {
						levels = levels.subList(matchingIndex + 1, levels.size());
					}
				} else if(matchingTokenTypes.values().contains(type)) {
					levels.add(0, type);
				} else if(GrammarLexer.COMMA == type) {
					levels.add(0, type);
				} else if(GrammarLexer.COLON == type) {
					levels.add(0, type);
				} else if(GrammarLexer.IDENTIFIER == type && significantToken != null) {
					final int followingType = significantToken.getType();

					if(!levels.isEmpty() && (int) levels.get(0) == followingType) {
						if(followingType == GrammarLexer.LPAREN) {
							source = CompletionSource.FunctionCall;
							start = t;
							break;
						} else if(followingType == GrammarLexer.LBRACKET) {
							source = CompletionSource.IndexAccess;
							start = t;
							break;
						}
					}
				}

				lastToken = t;

				final String text = lastToken.getText();

				// Newlines and blank tokens never become significantToken, so "find (" matches the
				// same way as "find(".
				if(!"\n".equals(text) && !"\r".equals(text) && StringUtils.isNotBlank(text)) {
					significantToken = lastToken;
				}

				--index;
			}

			if(start == null) {
				// No start in this context's range, so the search widens to the parent and
				// continues left of the tokens already scanned.
				context = TokenTexts.parentOf(context);
			}
		}

		CompletionResult result = null;

		// context is non-null here only when a start token was found.
		if(context != null) {
			NameComponent name = NameComponent.fromContext(TokenTexts.nodeFor(context, start), Integer.MAX_VALUE);
			int level = 0;

			// Counts the commas directly after the opening delimiter: [LPAREN, COMMA, COMMA] gives
			// level 2, the third argument. Commas inside closed groups were already dropped.
			int index = 1;

			while(index < levels.size() && (int) levels.get(index) == GrammarLexer.COMMA) {
				++level;
				++index;
			}

			// skip(1) leaves out the call's own opening delimiter. A type with no entry in
			// bracketKinds, such as a closing bracket, maps to null.
			List brackets = (List) levels.stream().skip(1).map(bracketKinds::get).collect(Collectors.toList());

			result = new CompletionResult(source, name, level, brackets);
		}

		return result;
	}

	/**
	 * Decides whether completion makes sense at the cursor. It is false inside literals and right
	 * after a closing ), ] or } that ends the context, and some later checks replace the results
	 * of earlier ones.
	 */
	private boolean isCursorApplicable() {
		boolean newStatus = true;
		Token tok = TokenTexts.lastToken(parseContext);

		int lastIndex = TokenTexts.endOf(tok);

		// The cursor is more than one character past the context's last token; for example, the
		// token ends at 9 and the cursor is at 12. Completion then applies only at end of input or
		// inside a token.
		if(cursorPosition - lastIndex > 1) {
			newStatus = (parseContext instanceof EofContext) || (TokenTexts.isInsideToken(tok, cursorPosition, tokens));
		} else {
			if(parseContext instanceof ParametersContext) {
				// Just past the closing parenthesis of a parameter list, completion applies only
				// if that parenthesis still ends at or after the cursor.
				newStatus = tok.getType() != GrammarLexer.RPAREN || lastIndex >= cursorPosition;
			}
		}

		if(parseContext instanceof CallContext) {
			newStatus = tok.getType() != GrammarLexer.RBRACKET || lastIndex >= cursorPosition;
		}

		if(parseContext instanceof BracketContext) {
			newStatus = tok.getType() != GrammarLexer.RBRACKET || lastIndex >= cursorPosition;
		} else if(parseContext instanceof BraceContext) {
			newStatus = tok.getType() != GrammarLexer.RBRACE || lastIndex >= cursorPosition;
		} else if(parseContext instanceof LiteralContext) {
			newStatus = false;
		} else if(parseContext instanceof ArgumentListContext) {

			final ParseTree firstChild = ((ArgumentListContext) parseContext).children.get(0);
			final Interval sourceInterval = firstChild.getSourceInterval();

			final Token firstToken = tokens.get(sourceInterval.a);
			final Token lastToken = tokens.get(sourceInterval.b);

			final int firstTokenStart = TokenTexts.startOf(firstToken);
			final int lastTokenEnd = TokenTexts.endOf(lastToken) + 1;

			newStatus = (cursorPosition >= firstTokenStart) || (cursorPosition <= lastTokenEnd);
		} else if(parseContext instanceof PathContext) {
			PathContext p = ((PathContext) parseContext);

			if(p.getElement().getTarget() != null) {
				final ParseTree firstChild = getFirstChild(p.getElement().getTarget());
				final Interval sourceInterval = firstChild.getSourceInterval();

				final Token firstToken = tokens.get(sourceInterval.a);
				final Token lastToken = tokens.get(sourceInterval.b);

				final int firstTokenStart = TokenTexts.startOf(firstToken);
				final int lastTokenEnd = TokenTexts.endOf(lastToken) + 1;

				// For a path with a target, completion applies only outside the span of the
				// target's first child, allowing one extra position past its end.
				newStatus = (cursorPosition < firstTokenStart) || (cursorPosition > lastTokenEnd);
			}
		}

		if(newStatus) {
			// For a keyword token, the cursor must not be past its end.
			if(token != null && token.getType() == GrammarLexer.KEYWORD) {
				final int endPosition = TokenTexts.endOf(token);

				newStatus = cursorPosition - endPosition < 1;
			}
		}

		return newStatus;
	}

	public static CompletionContext create(ScriptContext root, CommonTokenStream tokens, int cursorPosition) {
		final ParserRuleContext context = findContext(root, tokens, cursorPosition);
		// The token is looked up at cursorPosition - 1, the character just before the cursor.
		final Token token = TokenTexts.tokenAt(root, tokens, cursorPosition - 1);
		final CursorContext kind = TokenTexts.kindAt(tokens, token, cursorPosition);
		final boolean insideText = TokenTexts.isInsideTextAt(tokens, token, cursorPosition);

		return new CompletionContext(kind, insideText, context, tokens, token, cursorPosition);
	}

	private static ParserRuleContext findContext(ScriptContext root, CommonTokenStream tokens, int cursorPosition) {
		// The exact-position result is kept only if it is a qualified name; otherwise the closest
		// context to the left is used.
		ParserRuleContext parseContext = TokenTexts.contextAt(root, tokens, cursorPosition, LookupMode.ExactPosition);

		if(!(parseContext instanceof QualifiedNameContext)) {
			parseContext = TokenTexts.contextAt(root, tokens, cursorPosition, LookupMode.ClosestToTheLeft);
		}

		return parseContext;
	}

	private static ParseTree getFirstChild(NodeContext node) {
		if(node == null) {
			return null;
		}

		return node.getChild(0);
	}
}
