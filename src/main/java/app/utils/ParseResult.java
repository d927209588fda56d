/*
 * Mutable holder of parsed text, items, attributes and options; every field starts as null.
 */
package app.utils;

import java.util.ArrayList;
import java.util.Map;

public class ParseResult {
	public String text;
	public ArrayList items;
	public Map attributes;
	public Map options;

}
