/*
 * Which enclosing construct getAccessContext found: a call's parentheses or an index's brackets.
 */
package t3.utils.auth.parse;

public enum CompletionSource {
	FunctionCall, IndexAccess
}
