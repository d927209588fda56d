/*
 * Registered on the tutorial composite on Windows, so any resize of the composite hides its
 * embedded browser until the browser's own resize shows it again.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class HideBrowserOnResize extends ControlAdapter {

	final TutorialWebTab tutorial;

	HideBrowserOnResize(final TutorialWebTab tutorial) {
		this.tutorial = tutorial;		
	}

	@Override
	public void controlResized(ControlEvent e) {
		tutorial.browser.setVisible(false); 			
	}

}
