package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A check box option for array fields; ticking and unticking it run the hooks. */
abstract class ArrayOptionBase extends Composite {
	/**
	 * A tick set from code with setSelection sends no Selection event, so the hooks do not run.
	 */
	final Button button;

	ArrayOptionBase(Composite parent, String text) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		button = new Button(this, SWT.CHECK);
		button.setText(text);
		// Every click toggles the box: a tick runs onEnable, and removing it runs onDisable.
		button.addListener(SWT.Selection, e -> {
			if (button.getSelection()) {
				onEnable();
			} else {
				onDisable();
			}
		});
	}

	protected abstract void onEnable();

	protected abstract void onDisable();
}
