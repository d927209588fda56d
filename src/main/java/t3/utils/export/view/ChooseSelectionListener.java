/*
 * Handles a click on the server chooser's Choose button: it runs the preparatory action, asks the
 * connection registry to let the user pick a connection, then shows and hands on the pick.
 */
package t3.utils.export.view;

import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;

class ChooseSelectionListener extends SelectionAdapter {
	final Runnable action;
	final CLabel label;
	final Consumer consumer;
	final ServerChooser chooser;

	ChooseSelectionListener(ServerChooser chooser, Runnable runnable, CLabel label, Consumer consumer) {
		super();
		this.chooser = chooser;
		action = runnable;
		this.label = label;
		this.consumer = consumer;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		action.run();
		Connection2 conn = ConnectionRegistry.getInstance().pick(chooser.getShell());
		// When pick returns null, the label keeps its old text and the consumer is not called.
		if(conn != null) {
			label.setText(conn.getDescription());
			consumer.accept(conn);
		}
	}


}
