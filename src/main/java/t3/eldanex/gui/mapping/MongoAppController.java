package t3.eldanex.gui.mapping;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A view with a button that includes or leaves out all fields, and the model it applies to. */
abstract class MongoAppController extends Composite {
	/**
	 * Neither field is set here; a subclass assigns both.
	 */
	Button includeButton;
	MappingModel mappings;

	MongoAppController(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Shows the tree again, e.g. after include flags change.
	 */
	abstract void refreshTree();
}
