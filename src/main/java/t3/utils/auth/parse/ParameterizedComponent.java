package t3.utils.auth.parse;

import t3.utils.shell.grammar.context.ParameterContext;

/**
 * Name component that carries its parameter node. toString appends the node text, e.g. find plus
 * (x) gives find(x).
 */
public class ParameterizedComponent extends NameComponent {
	private ParameterContext node;

	public ParameterizedComponent(String name, int index, NameComponent previous, ParameterContext node) {
		super(name, index, previous);

		this.node = node;
	}

	public ParameterContext getNode() {
		return node;
	}

	@Override
	public String toString() {
		return getName() + node.getText();
	}
}
