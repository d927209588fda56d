/*
 * Turns a statistics document into display text: it prints the document through TextConverter with
 * an indenting printer and returns the text in a new ParseResult.
 */
package t3.utils.tree.format.text;

import app.utils.ParseResult;
import app.utils.StatsFormatter;
import t3.utils.json.TextConverter;
import t3.utils.printer.PrinterFactory;
import utils.document.DocumentRoot;

/**
 * Statistics as indented JSON.
 */
public class StatsFormatterImpl implements StatsFormatter {
    @Override
    public ParseResult format(DocumentRoot stats) {
        ParseResult result = new ParseResult();
        result.text = new TextConverter().print(stats, PrinterFactory.createIndentingPrinter());
        return result;
    }
}
