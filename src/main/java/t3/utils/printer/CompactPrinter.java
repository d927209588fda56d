/*
 * Printer whose newline and indent are both empty strings, so nothing is added for line breaks or
 * nesting.
 */
package t3.utils.printer;

public class CompactPrinter extends Printer {
	@Override
	public String newline() {
		return "";
	}
	@Override
	public String indent() {
		return "";
	}
}
