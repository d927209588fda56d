package t3.utils.auth.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import app.utils.grammar.GrammarBaseListener;
import app.utils.grammar.GrammarLexer;
import app.utils.grammar.GrammarParser;
import app.utils.grammar.IdentifierContext;
import app.utils.grammar.MethodDeclarationContext;
import app.utils.grammar.VariableDeclaratorContext;
import t3.utils.typescript.CompletionCancelledException;
import t3.utils.typescript.CompletionException;

/**
 * The script's own proposals: the names it declares (variables, constants, functions and their
 * parameters) before the cursor that start with the typed prefix. It stands in for a TypeScript
 * language service, which this build does not run; names after a member dot are left to the parser
 * proposals.
 */
public class TypeScriptCompletionService {
	private volatile boolean cancelled;

	/** Waits for the prefix that the parser found, then lists the matching names as CompletionItems. */
	public List computeProposals(String script, int offset, Future prefixFuture)
			throws CompletionCancelledException, CompletionException, InterruptedException, ExecutionException {
		// Reset on every call, so a cancel() made before this call starts is lost.
		cancelled = false;
		// Blocks until the prefix is known; a failure of the prefix future comes out as
		// ExecutionException.
		String prefix = (String) prefixFuture.get();
		// E.g. for "db.us" with offset 5 and prefix "us", start is 3, and the dot at 2 gives no
		// items.
		int start = offset - prefix.length();
		List items = new ArrayList();
		if (start > 0 && script.charAt(start - 1) == '.') {
			return items;
		}
		Map<String, String> names = new LinkedHashMap<>();
		try {
			GrammarLexer lexer = new GrammarLexer(CharStreams.fromString(script));
			// Without the console listeners, syntax errors in a half-typed script are not printed.
			lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
			GrammarParser parser = new GrammarParser(new CommonTokenStream(lexer));
			parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
			ParseTreeWalker.DEFAULT.walk(new GrammarBaseListener() {
				@Override
				public void enterVariableDeclarator(VariableDeclaratorContext ctx) {
					add(ctx.getIdentifier(), "var");
				}

				@Override
				public void enterMethodDeclaration(MethodDeclarationContext ctx) {
					add(ctx.getIdentifier(), "function");
				}

				private void add(IdentifierContext identifier, String type) {
					// Only names that end before the prefix starts count, so the word being typed
					// is never proposed.
					if (identifier != null && identifier.getStop().getStopIndex() < start) {
						// The first declaration fixes a name's type, and LinkedHashMap keeps the
						// script's order.
						names.putIfAbsent(identifier.getText(), type);
					}
				}
			}, parser.script());
		} catch (RuntimeException e) {
			throw new CompletionException("Can't read the script's names", e);
		}
		// This is checked only after the whole parse has run.
		if (cancelled) {
			throw new CompletionCancelledException("Cancelled");
		}
		names.forEach((name, type) -> {
			// An exact match is left out, and an empty prefix matches every name.
			if (name.startsWith(prefix) && !name.equals(prefix)) {
				// Functions insert name followed by "()".
				items.add(new CompletionItem(name, type, null, null, type.equals("function") ? name + "()" : name, null, 0,
						type.equals("function") ? -1 : 0));
			}
		});
		return items;
	}

	public void cancel() {
		cancelled = true;
	}

	public void dispose() {
		// Does the same as cancel.
		cancelled = true;
	}
}
