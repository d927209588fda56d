/*
 * Label provider that shows each NamedItem by its name. It keeps the settings and parent composite
 * it also hands to the base class.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.view.model.NamedItem;
import t3.utils.settings.AppSettings;

class NameLabelProvider extends LabelProviderBase {

	final Composite parent;
	final AppSettings owner;

	NameLabelProvider(AppSettings owner, Composite parent) {
		super(owner, parent);
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public String getLabel(NamedItem item) {
		return item.getName();
	}

}
