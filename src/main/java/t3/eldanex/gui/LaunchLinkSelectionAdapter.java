/*
 * Selection listener that hands the holder's url to SWT Program.launch, which opens it with the
 * operating system's associated program.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchLinkSelectionAdapter extends SelectionAdapter {
	
	final LinkHolder link;
	
	LaunchLinkSelectionAdapter(LinkHolder link) {
		this.link = link;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se) {
		Program.launch(link.url);
	}
}
