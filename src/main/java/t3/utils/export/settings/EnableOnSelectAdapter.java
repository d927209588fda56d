/*
 * Selection listener that disables the owner panel's secondary and tertiary controls when present,
 * enables its primary control, and records that control's option as the panel's selected naming
 * option.
 */
package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.files.naming.options.NamingOption;

class EnableOnSelectAdapter extends SelectionAdapter {
	
	final ExportOptionsPanel owner;
	
	EnableOnSelectAdapter(ExportOptionsPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (owner.secondaryControl != null) owner.secondaryControl.setEnabled(false);
		if (owner.tertiaryControl != null) owner.tertiaryControl.setEnabled(false);
		owner.primaryControl.setEnabled(true);
		
		// The cast requires the primary control's option to be a NamingOption, otherwise a
		// ClassCastException is thrown.
		owner.selectedOption = (NamingOption)owner.primaryControl.getOption();
	}
}
