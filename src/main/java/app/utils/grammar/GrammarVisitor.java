package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor of the parse tree: one visit method for each context that accepts visitors.
 */
public interface GrammarVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * T is the result each visit returns; only the contexts listed here have a method of their
	 * own.
	 */
	T visitBracket(BracketContext ctx);
	T visitEof(EofContext ctx);
	T visitGroup(GroupContext ctx);
	T visitItem(ItemContext ctx);
	T visitList(ListContext ctx);
	T visitNegated(NegatedContext ctx);
	T visitPair(PairContext ctx);
	T visitPrefixed(PrefixedContext ctx);
	T visitSelect(SelectContext ctx);
	T visitSequence(SequenceContext ctx);
	T visitTerminator(TerminatorContext ctx);
	T visitUnary(UnaryContext ctx);
}
