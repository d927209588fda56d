/*
 * Mouse listener that disposes the given ClosableShell on any button press over the widget it is
 * attached to.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DisposeOnMouseDownAdapter extends MouseAdapter {
	
	final ClosableShell shell;
	
	DisposeOnMouseDownAdapter(ClosableShell shell) {
		this.shell = shell;
	}
	
	public void mouseDown(MouseEvent me) {
		shell.dispose();
	}

}
