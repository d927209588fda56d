/*
 * Base printer: subclasses supply the newline and indent strings and may override the indent
 * hooks. Every printer carries mutable depth and column values, a list of lines, and maps from
 * objects to line numbers and offsets that registerId and registerOffset fill.
 */
package t3.utils.printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Printer {
	public abstract String newline();
	public abstract String indent();
	public void increaseIndent() {}
	public void decreaseIndent() {}
	public void flush() {}
	
	
	private int depth = 0;
	public int getDepth() {
		return this.depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	private int column = 0;
	public int getColumn() {
		return this.column;
	}
	public void setColumn(int column) {
		this.column = column;
	}
	
	private ArrayList lines = new ArrayList<>();
	/**
	 * Returns the live list, not a copy, so callers add to the printer's own lines.
	 */
	public ArrayList getLines() {
		return this.lines;
	}
	
	private Map ids = new HashMap();
	private Map offsets = new HashMap();
	public Map getIds() {
		return this.ids;
	}
	public Map getOffsets() {
		return this.offsets;
	}
	public void registerId(Object obj, int line) {
		// A repeated object overwrites its earlier line number.
		this.ids.put(obj, line);
	}
	public void registerOffset(Object obj, int offset) {
		this.offsets.put(obj, offset);
	}
	
	public void append(StringBuilder sb, String str) {
		sb.append(str);
	}
}
