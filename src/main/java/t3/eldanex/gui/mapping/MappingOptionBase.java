package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.sqlexport.mongomappings.MongoMappingSource;

/** A radio option of how a field's source is stored; choosing it runs the hooks with the source. */
abstract class MappingOptionBase extends Composite {
	final Button button;
	/**
	 * Whatever is set when the button is clicked goes to the hooks, null if nothing was set.
	 */
	MongoMappingSource source;

	MappingOptionBase(Composite parent, String text) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		button = new Button(this, SWT.RADIO);
		button.setText(text);
		// A radio change sends Selection to both buttons, so the old choice runs onDeselect and
		// the new one runs onSelect.
		button.addListener(SWT.Selection, e -> {
			if (button.getSelection()) {
				onSelect(source);
			} else {
				onDeselect(source);
			}
		});
	}

	protected abstract void onSelect(MongoMappingSource mappingInfo);

	protected abstract void onDeselect(MongoMappingSource mappingInfo);
}
