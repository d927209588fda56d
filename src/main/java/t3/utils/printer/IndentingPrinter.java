/*
 * Printer that breaks lines with the platform separator and indents with four spaces per level,
 * the level being tracked by increaseIndent and decreaseIndent.
 */
package t3.utils.printer;

import com.google.common.base.Strings;

public class IndentingPrinter extends Printer {
	protected int indentLevel = 0;
	protected final String indentUnit = "    "; // 4 spaces
	@Override
	public String newline() {
		return System.lineSeparator();
	}
	@Override
	public void increaseIndent() {
		indentLevel++;
	}
	@Override
	public void decreaseIndent() {
		// Clamped at zero, since Strings.repeat rejects a negative count.
		indentLevel = Math.max(0, indentLevel - 1);
	}
	@Override
	public String indent() {
		return Strings.repeat(indentUnit, indentLevel);
	}
}
