package app.utils.grammar;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * What a script holds as far as its checks need: whether it parses without a syntax error, the
 * first error's message and line, and the name and parameter names of its first function.
 */
public class ScriptAnalysis {
	List parameterNames;
	String functionName;
	boolean valid = true;
	int errorLine = -1;
	final List errors = new ArrayList();

	public ScriptAnalysis(String script) {
		GrammarLexer lexer = new GrammarLexer(CharStreams.fromString(script));
		// Without this, every lexer and parser syntax error would also be printed to standard
		// error.
		lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
		GrammarParser parser = new GrammarParser(new CommonTokenStream(lexer));
		parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
		// The parse happens inside parser.script(); the walk over the resulting tree then fills
		// this analysis's fields, so they are set once the constructor returns.
		ParseTreeWalker.DEFAULT.walk(new ErrorCollector(this), parser.script());
	}

	public boolean isValid() {
		return valid;
	}

	/** The first syntax error's message; empty when the script has none. */
	public List getErrors() {
		return errors;
	}

	/** The line of the first syntax error, -1 when there is none. */
	public int getErrorLine() {
		return errorLine;
	}

	/** The first function's name, "" for an anonymous one, null when the script has no function. */
	public String getFunctionName() {
		return functionName;
	}

	/** The first function's parameter names, null when the script has no function. */
	public List getParameterNames() {
		return parameterNames;
	}
}
