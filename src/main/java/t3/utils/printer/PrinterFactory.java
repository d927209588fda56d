/*
 * Static factory; each call builds a new compact or indenting printer.
 */
package t3.utils.printer;

public class PrinterFactory {
	public static Printer createCompactPrinter() {
		return new CompactPrinter();
	}
	public static Printer createIndentingPrinter() {
		return new IndentingPrinter();
	}
}
