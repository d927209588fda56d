/*
 * Registered on the tutorial browser on Windows; when the browser itself is resized it becomes
 * visible again after the composite's resize listener hid it.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ShowBrowserOnResize extends ControlAdapter {

	final TutorialWebTab tutorial;

	ShowBrowserOnResize(final TutorialWebTab tutorial) {
		this.tutorial = tutorial;
	}

	@Override
	public void controlResized(ControlEvent e) {
		tutorial.browser.setVisible(true); 
	}

}
