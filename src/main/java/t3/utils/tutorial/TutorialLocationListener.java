package t3.utils.tutorial;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;

class TutorialLocationListener extends LocationAdapter {

	final TutorialWebTab tutorial;

	TutorialLocationListener(final TutorialWebTab tutorial) {
		this.tutorial = tutorial;
	}
	
	
	@Override
	public void changing(final LocationEvent event) {
		// Cancels every navigation except about:blank, so the page stays on the tutorial unless a
		// branch below sets doit back to true.
		if (!event.location.equals("about:blank"))
			event.doit = false;
		Logger.debug("Browser: location listener: {0}", event);
		if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
			// On Linux every web link opens externally; elsewhere only URLs containing one of the
			// two video substrings are allowed to load inside the browser.
			if (OperatingSystem.isLinux()) {
				tutorial.openLink(event.location);
			} else if (event.location.contains("youtube") || event.location.contains("help.example/videos/")) {
				event.doit = true;
			} else {
				tutorial.openLink(event.location);
			}
		}
		// "three://tutorial/getstarted"
		if (event.location.startsWith("three://tutorial/")) {
			final String tutorialUrl = event.location.substring("three://tutorial/".length());
			tutorial.handleTutorialUrl(tutorialUrl);
		}
	}

}
