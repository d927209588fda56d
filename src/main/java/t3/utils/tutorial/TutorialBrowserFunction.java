package t3.utils.tutorial;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Called by the tutorial page once it has loaded: fills the page with the tutorial's title,
 * steps, video, button, check box and origin.
 */
class TutorialBrowserFunction extends BrowserFunction {

    final TutorialWebTab tutorial;

    TutorialBrowserFunction(TutorialWebTab tutorial, Browser browser, String name) {
        super(browser, name);
        this.tutorial = tutorial;
    }

    /**
     * The page's arguments are not used; the folder fills the page from the tutorial itself.
     */
    @Override
    public Object function(Object[] arguments) {
        // All parts go into one script, so the page is filled by a single evaluation.
        StringBuilder script = new StringBuilder();
        tutorial.appendOrigin(script);
        tutorial.appendTitle(script);
        tutorial.appendSubtitle(script);
        tutorial.appendVideo(script);
        tutorial.appendSteps(script);
        tutorial.appendButtonText(script);
        tutorial.appendCheckbox(script);
        tutorial.evaluateScript(script.toString());
        // The page receives no value back.
        return null;
    }
}
