package app.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an error into the text of an error details view.
 */
public final class ErrorFormatter {

	private ErrorFormatter() {
	}

	/** The heading (if any), then the error's stack trace with its causes. */
	public static String format(String heading, Throwable error) {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		if (heading != null && !heading.isEmpty())
			out.println(heading);
		// A null error gives just the heading; with both null the result is an empty string.
		if (error != null)
			error.printStackTrace(out);
		// Flush so all printed text is in the StringWriter before it is read.
		out.flush();
		return text.toString();
	}
}
