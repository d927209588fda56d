/*
 * Wraps one tab of a tabbed pane that holds a JSON editor. The constructor builds the tab and
 * editor, setText swaps the content, and selectPopup brings the tab to the front.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.SWT;

import t3.utils.text.JsonSyntax;
import t3.utils.text.editor.JsonEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TabbedPane;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.TabItemBase;

public class InfoPopup {
	private TabItemBase popup;
	private JsonEditor text;
	private TabbedPane table;
	
	public InfoPopup(TabbedPane table, PopupOwner owner) {
		this.table = table;
		init(table, owner);
	}
	
	private void init(TabbedPane table, PopupOwner owner) {
		this.popup = WidgetUtils.createTabItem(table, 0 , 0);
		popup.setFont(owner.getFont());
	
		this.text = new JsonEditor(table, 0, JsonSyntax.JAVA_JSON, 1025);
		text.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL,SWT.FILL).setSpan(2, 1).setGrab(true, true).build());
		popup.setControl(text);
		popup.setShowClose(false);
	}
	
	public void setText(String value) {
		// The caret offset is saved before the text is replaced and restored afterwards, so the
		// cursor keeps its offset across updates.
		int caret = text.getCaretPosition();
		text.setText(value);
		text.setCaretPosition(caret);		
	}
	
	public void dispose() {
		// Returns quietly when the tab is null or already disposed, so dispose can be called more
		// than once.
		if(WidgetUtils.isDisposedOrNull(popup)) return;		
		popup.dispose();
	}
	
	public void selectPopup() {
		table.setSelection(table.indexOf(popup));
	}
	
	public boolean isDisposed() {
		return popup.isDisposed();
	}
}
