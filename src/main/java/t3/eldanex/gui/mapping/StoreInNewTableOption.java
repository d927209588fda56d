/*
 * A mapping option whose constructor gives the base class its description; its select and deselect
 * hooks are empty, so choosing it changes nothing on the mapping source.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.widgets.Composite;

import t3.utils.sqlexport.mongomappings.MongoMappingSource;

class StoreInNewTableOption extends MappingOptionBase {
	public StoreInNewTableOption(Composite parent) {
		super(parent, "Store data in a new table and do not create a link.");
	}

	@Override
	protected void onSelect(MongoMappingSource mappingInfo) {
	}

	@Override
	protected void onDeselect(MongoMappingSource mappingInfo) {
	}
}
