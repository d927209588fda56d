/*
 * An array option whose constructor gives the base class its description text; its enable and
 * disable hooks are empty, so the base class alone handles both.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.widgets.Composite;

class ArrayMappingOption extends ArrayOptionBase {
	public ArrayMappingOption(Composite parent) {
		super(parent, "Map array elements to SQL table columns and configure one mapping per element index.");
	}

	@Override
	protected void onEnable() {
	}

	@Override
	protected void onDisable() {
	}
}
