/*
 * Tree node for a view, built from the view's info or from a bare name, registering itself with
 * its view container. Its tooltip is built at once and sent straight to the consumer.
 */
package t3.utils.tree;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import app.utils.Messages;
import t3.utils.connman.ViewInfo;
import t3.utils.tree.containers.ViewContainer;

public class ViewNode extends NamedNode {

	protected final ViewInfo info;

	public ViewNode(ViewInfo info, ViewContainer parent) {
		super(info.name, parent);
		this.info = info;
		parent.addChild(this);
	}

	public ViewNode(String name, ViewContainer parent) {
		super(name, parent);
		// A view created from a name alone gets a ViewInfo with only the name set, so viewOn keeps
		// whatever default ViewInfo gives it.
		info = new ViewInfo();
		info.name = name;
		parent.addChild(this);
	}

	public ViewInfo getInfo() {
		return info;
	}

	public boolean hasTooltip() {
		return true;
	}

	@Override
    public void fetchTooltip(final Consumer<StyledString> tooltipConsumer, boolean forceAsync) {
		// Built on the calling thread and sent straight away, whatever the forceAsync value.
		StyledString s = new StyledString();
		Messages.appendLine(s, Messages.labeled("View on:", Messages.describe(info.viewOn)));
		Messages.appendLine(s, getTooltipDetails());
        tooltipConsumer.accept(s);
	}
}
