/*
 * Models a dotted name as a chain of components. Each holds its text, the absolute character
 * offset where it starts and the component to its left, and the leftmost is the root. The static
 * factories build the chain ending at the component under a caret, from plain text
 * (parseDottedName), a token stream (fromTokens) or a parse tree (fromContext, extractComponent).
 * The tree route goes through resolveComponent, which climbs past wrapper contexts and dispatches
 * on context type. It resolves the receiver first so each parent exists before its child. Calls,
 * parameterised members and parse errors become their own component subclasses.
 */
package t3.utils.auth.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.IntPredicate;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.pmw.tinylog.Logger;

import app.utils.grammar.PassThroughContext;
import app.utils.grammar.IdentifierContext;
import app.utils.grammar.QualifiedNameContext;
import app.utils.grammar.ExpressionContext;
import app.utils.grammar.CallContext;
import app.utils.grammar.ErrorContext;
import app.utils.grammar.GrammarLexer;
import app.utils.grammar.ArgumentsContext;
import app.utils.grammar.ParametersContext;
import app.utils.grammar.WrapperContext;
import app.utils.grammar.SelectorContext;
import app.utils.grammar.PrefixedContext;
import app.utils.grammar.SelectContext;
import app.utils.grammar.NodeContext;

public class NameComponent {

	/**
	 * The name text, the offset of its first character in the input, and the component to its
	 * left, which is null for the root.
	 */
	private String name;
	private int offset;
	private NameComponent parent;

	public NameComponent(String name, int offset, NameComponent parent) {
		this.name = name;
		this.offset = offset;
		this.parent = parent;
	}

	/**
	 * Returns the part of the name typed before absolute position pos. Example: "find" at offset
	 * 10 gives "fi" for pos 12, the whole name for pos 20 and "" for pos 8.
	 */
	public String prefixUpTo(int pos) {
		int relPos = pos - offset;

		if (relPos > name.length()) {
			return name;
		}
		else if (relPos < 0) {
			return "";
		}
		else {
			return name.substring(0, relPos);
		}
	}

	public String getName() {
		return name;
	}

	public int getOffset() {
		return offset;
	}

	public NameComponent getParent() { return this.parent; }

	public boolean isRoot() {
		return (parent == null);
	}

	public boolean isTopLevel() {
		NameComponent parent = getParent();
		if (parent == null) { return true; }
		else { return parent.isTopLevel(); }
	}

	public NameComponent getRoot() {
		NameComponent current = this;

		while (current.getParent() != null) {
			current = current.getParent();
		}

		return current;
	}

	/**
	 * Each ancestor is inserted at index 0, so the list runs from the root down to this component.
	 * Example: c under b under a gives [a, b, c], as an unmodifiable view.
	 */
	public List getPath() {
		List path = new Stack<>();
		NameComponent current = this;

		path.add(0, current);

		while (current.getParent() != null) {
			current = current.getParent();
			path.add(0, current);
		}

		return Collections.unmodifiableList(path);
	}


	/**
	 * The copy is always a SimpleComponent, even for a subclass, and it shares the same parent
	 * object.
	 */
	public NameComponent copy() {
		String name = getName();
		int offset = getOffset();
		NameComponent parent = getParent();

		return new SimpleComponent(name, offset, parent);
	}

	/**
	 * Accepts any character valid anywhere in a Java identifier, so digits, _ and $ count as well
	 * as letters.
	 */
	private static final IntPredicate identifierChar = c -> Character.isJavaIdentifierStart(c) || Character.isJavaIdentifierPart(c);

	public static NameComponent parseDottedName(String txt, String after, int caret) {
		int iPos = caret;
		StringBuilder curPart = new StringBuilder();
		Map parts = new HashMap();
		final int period = Character.codePointAt(".", 0);

		for (int i = txt.length() - 1; i >= 0; i--) {
			int c = txt.codePointAt(i);

			if (!Character.isWhitespace(c)) {
				if (identifierChar.test(c) || Character.toString(c).equals("#")) {
					curPart.insert(0, Character.toChars(c));
					// The offset of character i, counted back from the caret.
					iPos = caret - (txt.length() - i);
				}
				else {
					if (iPos >= 0) {
						String nPart = curPart.toString();
						parts.put(iPos, nPart);
						iPos = -1;
						curPart = new StringBuilder();
					}

					if (c != period) { break; }
				}
			}
		}

		if (iPos >= 0) {
			String nPart = curPart.toString();
			parts.put(iPos, nPart);
		}

		List sParts = new ArrayList(parts.keySet());

		// HashMap order is arbitrary, so sorting the offsets restores left-to-right order before
		// the chain is linked.
		Collections.sort(sParts);

		SimpleComponent pNode = null;

		for (int i = 0; i < sParts.size(); i++) {
			Integer p = (Integer)sParts.get(i);
			String part = (String)parts.get(p);

			// Only the rightmost part is extended with the identifier characters that follow the
			// caret.
			pNode = new SimpleComponent((i == sParts.size() - 1 ? part + identifierPrefix(after) : part), p, pNode);
		}

		return pNode;
	}



	/**
	 * The same right-to-left scan as parseDottedName, but over tokens from the caret token back to
	 * the first. Each token is clipped by textBefore to its text before pos.
	 */
	public static NameComponent fromTokens(CommonTokenStream stream, Token token, int pos) {
		int iPos = pos;
		String nPart = "";
		Map parts = new HashMap();
		boolean noHandle = false;

		for (int i = token.getTokenIndex(); i >= 0; i--) {
			Token t = stream.get(i);
			String tVal = TokenTexts.textBefore(t, pos);

			// A blank closes the current segment without stopping the scan.
			if (t.getType() == GrammarLexer.WHITESPACE) {
				if (!nPart.isEmpty()) {
					parts.put(iPos, nPart);
					nPart = "";
				}

				noHandle = false;
			}
			else if (tVal.chars().allMatch(identifierChar) || tVal.equals("#")) {
				nPart = tVal + nPart;
				iPos = t.getStartIndex();
				noHandle = false;
			}
			else {
				// The whitespace branch stores a segment without resetting iPos. This check stops
				// that entry from being overwritten by the now empty nPart.
				if (iPos >= 0 && !parts.containsKey(iPos)) {
					parts.put(iPos, nPart);
					iPos = -1;
					nPart = "";
				}

				if (tVal.equals(".")) {
					noHandle = true;
				}
				else {
					break;
				}
			}
		}

		if (iPos >= 0 && !parts.containsKey(iPos)) {
			parts.put(iPos, nPart);
		}

		List sParts = new ArrayList(parts.keySet());

		Collections.sort(sParts);

		SimpleComponent pNode = null;

		if (!noHandle) {
			String after = TokenTexts.textAfter(token, pos);

			// The caret sits before whitespace inside the token, so nothing is appended to the
			// last part.
			if (after.isBlank() && after.length() != 0) {  //We've got whitespace
				after = "";
			}
			else if (after.isEmpty() && stream.size() - 1 > token.getTokenIndex() + 1) {
				Token afterTok = stream.get(token.getTokenIndex() + 1);
				String afterTxt = afterTok.getText();

				if (afterTok.getType() == GrammarLexer.KEYWORD) {
					after = afterTxt;
				}
				else {
					after = identifierPrefix(afterTok.getText());
				}
			}

			for (int i = 0; i < sParts.size(); i++) {
				Integer p = (Integer)sParts.get(i);
				String part = (String)parts.get(p);

				pNode = new SimpleComponent((i == sParts.size() - 1 ? part + after : part), p, pNode);
			}

		}

		return pNode;
	}


	public static NameComponent fromContext(ParserRuleContext ctx, int pos) {
		return resolveComponent(ctx, pos);
	}


	/**
	 * Descends through the first child rule context at each level until one resolves.
	 * Integer.MAX_VALUE places the caret after all text, so every position check passes. Any
	 * exception is logged and turned into null.
	 */
	public static NameComponent extractComponent(ExpressionContext current) {
		NameComponent nameCmp = null;
		try {
			ParserRuleContext child = current;

			while (child != null && nameCmp == null) {
				child = child.getRuleContext(ParserRuleContext.class, 0);

				if (child != null) {
					nameCmp = resolveComponent(child, Integer.MAX_VALUE);
				}
			}

			return nameCmp;
		}
		catch (Exception e) {
			Logger.warn("Failed to extract component from the given context: "+current.getText(), e);

			return null;
		}
	}

	/**
	 * Leading identifier characters of rest, e.g. "ers.find()" gives "ers" and "(x" gives "".
	 */
	private static String identifierPrefix(String rest) {
		StringBuilder buf = new StringBuilder();

		int i = 0;
		while (i < rest.length() && identifierChar.test(rest.codePointAt(i))) {
			buf.append(rest.charAt(i));
			i++;
		}

		return buf.toString();
	}


	/**
	 * Returns null for any context type not listed, and also when the climb passes the root, since
	 * instanceof is false for null.
	 */
	private static NameComponent resolveComponent(ParserRuleContext context, int pos) {
		NameComponent result = null;

		// These contexts defer to their parent
		if (context instanceof QualifiedNameContext || context instanceof NodeContext) {
			result = resolveComponent(context.getParent(), pos);
		}
		else if (context instanceof WrapperContext) {
			result = resolveComponent(context.getParent(), pos);
		}
		else if (context instanceof PassThroughContext) {
			result = resolveComponent(context.getParent(), pos);
		}
		else if (context instanceof IdentifierContext) {
			result = fromIdentifier((IdentifierContext)context, pos);
		}
		else if (context instanceof SelectorContext) {
			result = fromQualified((SelectorContext)context, pos);
		}
		else if (context instanceof PrefixedContext) {
			result = fromMember((PrefixedContext)context, pos);
		}
		else if (context instanceof CallContext) {
			result = fromCall((CallContext)context, pos);
		}
		else if (context instanceof SelectContext) {
			result = fromSymbol((SelectContext)context, pos);
		}
		else if (context instanceof ErrorContext) {
			result = fromError((ErrorContext)context, pos);
		}

		return result;
	}



	private static NameComponent fromIdentifier(IdentifierContext identifier, int pos) {
		SimpleComponent result = null;

		// Applies only to a single-child identifier whose start is not after the caret. Unlike the
		// text scans, nothing after the caret is appended.
		if (identifier.getChildCount() == 1 && pos >= identifier.getStart().getStartIndex()) {  //We're at the start of the chain, get the identifier
			Token token = startToken(identifier.node());

			CharStream source = token.getInputStream();

			String nPart = token.getText();
			int iPos = token.getStartIndex();
			Map parts = new HashMap();
			boolean noHandle = false;

			// Walks the raw characters to the left of the token. Example: "db.users" with token
			// "users" at 3 stores {3:"users"} at the period, then "db"@0 at the start of the
			// input.
			for (int i = token.getStartIndex() - 1; i >= 0; i--) {
				String tVal = source.getText(new Interval(i, i));

				// Only a literal space ends the name here. Other non-identifier characters store
				// the segment and then stop unless they are a period.
				if (tVal.equals(" ")) {  // A space ends the name
					noHandle = false;
					break;
				}

				if (tVal.chars().allMatch(identifierChar) || tVal.equals("#")) {
					nPart = tVal + nPart;
					iPos -= tVal.length();
					noHandle = false;
				}
				else {
					if (iPos >= 0) {
						parts.put(iPos, nPart);
						nPart = "";
					}

					if (tVal.equals(".")) {
						iPos -= tVal.length();
						noHandle = true;
					}
					else {
						break;
					}
				}
			}

			if (!nPart.equals("")) {
				parts.put(iPos, nPart);
			}

			List sParts = new ArrayList(parts.keySet());

			Collections.sort(sParts);

			if (!noHandle) {
				for (int i = 0; i < sParts.size(); i++) {
					Integer p = (Integer) sParts.get(i);
					String part = (String) parts.get(p);

					result = new SimpleComponent(part, p, result);
				}
			}
		}

		return result;
	}


	private static NameComponent fromQualified(SelectorContext selector, int pos) {
		SimpleComponent result = null;
		// The receiver is resolved first and becomes the parent. If it yields null, no component
		// is built.
		NameComponent parent = resolveComponent(selector.receiver(), pos);

		if (parent != null) {
			QualifiedNameContext nameCtx = selector.qualifiedName();
			TerminalNode tNode = selector.getToken(18, 0);
			// With the marker token present, "#" is prefixed and the offset moved one left so it
			// points at the hash. Example: token "foo" at 5 gives "#foo"@4.
			boolean hasHash = selector.getToken(30, 0) != null;

			if (nameCtx != null && pos >= nameCtx.getStart().getStartIndex()) {
				Token token = findToken(nameCtx);
				int resPos = token.getStartIndex();

				result = new SimpleComponent((hasHash ? "#" + token.getText() : token.getText()), (hasHash ? resPos - 1 : resPos), parent);
			}
			else if (nameCtx != null && nameCtx.member() != null && pos > nameCtx.getStart().getStartIndex()) {
				Token nextTok = nameCtx.member().getStart();

				int resPos = nextTok.getStartIndex();

				result = new SimpleComponent((hasHash ? "#" + nextTok.getText() : nextTok.getText()), (hasHash ? resPos - 1 : resPos), parent);
			}
			else if (pos > tNode.getSymbol().getStopIndex()) {
				// The caret is past the end of the token of type 18 but no name token starts at or
				// before it. This gives an empty or "#" component at the caret, ready to complete.
				result = new SimpleComponent((hasHash ? "#" : ""), (hasHash ? pos - 1 : pos), parent);
			}
		}

		return result;
	}




	private static NameComponent fromMember(PrefixedContext prefixed, int pos) {
		ParameterizedComponent result = null;
		NameComponent component = resolveComponent(prefixed.receiver(), pos);

		// Only a receiver that resolved to a SimpleComponent is wrapped. Its name, offset and
		// parent are kept and the parameters context is attached once the caret is past the start
		// of the parameters; otherwise the result is null.
		if (component instanceof SimpleComponent) {
			ParametersContext paramsCtx = prefixed.parameters();

			if (paramsCtx != null && pos > paramsCtx.getStart().getStartIndex()) {
				String e = component.getName();
				int pos_ = component.getOffset();
				NameComponent p1 = component.getParent();

				result = new ParameterizedComponent(e, pos_, p1, paramsCtx);
			}
		}

		return result;
	}


	private static NameComponent fromCall(CallContext call, int pos) {
		CallComponent result = null;
		NameComponent component = resolveComponent(call.receiver(), pos);

		if (component instanceof SimpleComponent) {
			ArgumentsContext argsCtx = call.arguments();

			// As with parameters, the caret must be past the first token of the arguments, or the
			// result is null.
			if (argsCtx != null && pos > argsCtx.getStart().getStartIndex()) {
				String e = component.getName();
				int pos_ = component.getOffset();
				NameComponent p1 = component.getParent();

				result = new CallComponent(e, pos_, p1, argsCtx);
			}
		}

		return result;
	}

	/**
	 * Builds a root-only component from the selector token text followed by the node's first
	 * token. The offset is one before that token, e.g. a node token at 6 gives offset 5. The
	 * result is null if either token is missing.
	 */
	private static NameComponent fromSymbol(SelectContext select, int pos) {
		SimpleComponent result = null;
		Token token = startToken(select.node());
		TerminalNode selTok = select.selectorToken();

		if (token != null && selTok != null) {
			String nPart = selTok.getText() + token.getText();
			int iPos = token.getStartIndex() - 1;
			result = new SimpleComponent(nPart, iPos, null);
		}

		return result;
	}

	/**
	 * The error context is not inspected. The component sits at the caret and has no parent.
	 */
	private static NameComponent fromError(ErrorContext error, int pos) {
		return new ErrorComponent(pos, null);
	}



	/**
	 * Tries, in order, the node's first token, then the member's identifier token, its literal
	 * token, and the value's first child if it is a terminal. Otherwise the result is null.
	 */
	private static Token findToken(QualifiedNameContext context) {
		if (context.node() != null) {
			return startToken(context.node());
		}
		else if (context.member() != null) {
			if (context.member().identifierToken() != null) {
				return context.member().identifierToken().getSymbol();
			}
			else if (context.member().literalToken() != null) {
				return context.member().literalToken().getSymbol();
			}
			else if (context.member().value() != null) {
				ParseTree node = context.member().value().getChild(0);

				if (node instanceof TerminalNode) {
					return ((TerminalNode)node).getSymbol();
				}
			}
		}

		return null;
	}

	/**
	 * Null-tolerant, so callers get a null token for a missing node rather than an exception.
	 */
	private static Token startToken(NodeContext node) {
		if (node == null) { return null; }
		else { return node.getStart(); }
	}
}
