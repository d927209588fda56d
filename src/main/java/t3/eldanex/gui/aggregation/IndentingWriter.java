/*
 * Appends text to a shared StringBuilder. The first write on each line is prefixed with the indent
 * unit repeated depth times, and the unit is a run of spaces whose length comes from the JSON
 * indent setting. writeBlock writes the prefix, raises the depth, starts a new line, runs the
 * printer, lowers the depth and writes the postfix on its own line. For example, with an indent of
 * 2, writeBlock("{", ofText("a"), "}") produces "{", "  a" and "}" on three lines.
 */
package t3.eldanex.gui.aggregation;

import java.util.Iterator;

import t3.utils.settings.AppSettings;

/**
 * Block-aware string construction.
 */
public class IndentingWriter{
    private final String indent;
    private final StringBuilder builder;
    private int depth;
    private boolean atLineStart;

    IndentingWriter(StringBuilder builder){
        this.indent = " ".repeat(AppSettings.getInstance().getJsonIndent());
        this.builder = builder;
        this.depth = 0;
        this.atLineStart = true;
    }

    public IndentingWriter newLine(){
        atLineStart = true;
        builder.append(System.lineSeparator());
        return this;
    }

    public IndentingWriter write(Object s){
        writeIndent();
        builder.append(s);
        return this;
    }

    public IndentingWriter writeBlock(String prefix, BlockPrinter printer, String postfix){
        write(prefix).indentIn().newLine();
        printer.print(this);
        indentOut().newLine().write(postfix);
        return this;
    }

    /**
     * Every element must be a BlockPrinter, or the cast throws. The separator is printed only
     * between items, never after the last one.
     */
    public IndentingWriter writeAll(Iterable iterable, BlockPrinter sep){
        Iterator iter = iterable.iterator();
        while(iter.hasNext()){
            ((BlockPrinter)iter.next()).print(this);
            if(iter.hasNext()){
                sep.print(this);
            }
        }
        return this;
    }

    private IndentingWriter indentIn(){
        depth++;
        return this;
    }

    private IndentingWriter indentOut(){
        depth--;
        return this;
    }

    private IndentingWriter writeIndent(){
        // At depth 0 no indent is written and atLineStart stays true. Clearing the flag after the
        // first write keeps further writes on the same line from being indented again.
        if(atLineStart && depth > 0){
            builder.append(indent.repeat(depth));
            atLineStart = false;
        }
        return this;
    }
}
