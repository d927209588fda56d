package t3.utils.auth.parse;

import app.utils.grammar.ArgumentsContext;

/**
 * A name segment followed by an index access, such as a["b"], with the access's arguments.
 */
public class CallComponent extends NameComponent {
	private final ArgumentsContext arguments;

	public CallComponent(String name, int offset, NameComponent parent, ArgumentsContext arguments) {
		super(name, offset, parent);
		this.arguments = arguments;
	}

	public ArgumentsContext getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		// Renders the access as written, for example name a with arguments "b" gives a["b"].
		return getName() + "[" + arguments.getText() + "]";
	}
}
