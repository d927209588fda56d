/*
 * Tree label provider that shows, for a MappingItem, the description of its mapping info's mapping
 * type; an element that is null or has no mapping info gets null text.
 */
package t3.eldanex.gui.mapping;

import t3.utils.sqlexport.MappingItem;
import t3.utils.sqlexport.mongomappings.MongoMappingInfo;

class ColumnDescriptionLabelProvider extends TreeLabelProviderBase {
	final MappingPanel panel;
	final MappingModel model;

	ColumnDescriptionLabelProvider(MappingPanel panel, MappingModel model) {
		super(panel);
		this.panel = panel;
		this.model = model;
	}

	@Override
	public String getText(Object element) {
		MappingItem child = (MappingItem) element;
		if (child == null)
			return null;

		MongoMappingInfo info = child.getInfo();
		if (info == null)
			return null;
		// String.valueOf turns a null description into the text "null" rather than returning null.
		return String.valueOf(info.getMappingType().getDescription());
	}
}
