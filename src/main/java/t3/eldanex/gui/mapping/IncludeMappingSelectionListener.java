/*
 * Keeps a section's include toggle button and its target in step. On each selection the button's
 * new state is pushed to the target, and the icon switches between its toggled and plain forms.
 * The section layout is then refreshed through WidgetUtils.flushBindAction.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;

class IncludeMappingSelectionListener extends SelectionAdapter {
	final MappingSection section;

	IncludeMappingSelectionListener(MappingSection section) {
		this.section = section;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean newValue = section.includeToggle.getSelection();
		section.target.setIncluded(newValue);
		section.includeToggle.setImage(
				IconLoader.load(newValue ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
		WidgetUtils.flushBindAction(section.includeToggle, () -> section.refreshLayout());
	}
}
