/*
 * A name component that also keeps the parse node of its parameter list; toString puts the node's
 * text directly after the name, so find followed by (x) prints find(x).
 */
package t3.utils.auth.parse;

import app.utils.grammar.ParametersContext;

public class ParameterizedComponent extends NameComponent {
	private ParametersContext node;

	public ParameterizedComponent(String name, int index, NameComponent previous, ParametersContext node) {
		super(name, index, previous);

		this.node = node;
	}

	public ParametersContext getNode() {
		return node;
	}

	@Override
	public String toString() {
		return getName() + node.getText();
	}
}
