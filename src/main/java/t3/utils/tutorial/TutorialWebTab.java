/*
 * An SWT composite that hosts an embedded browser showing the tutorial page. The constructor
 * copies the builder fields, creates the browser, loads a bundled HTML template with the theme
 * styling and the jQuery script substituted in, and registers a browser function and a location
 * listener. The append methods turn the stored title, subtitle, video, steps, origin, button text
 * and checkbox state into JavaScript call strings. evaluateScript runs a script asynchronously on
 * the UI thread once the page is loaded. Links clicked in the page come back through
 * handleTutorialUrl, and the dispose listener persists the don't-show-again choice through
 * TutorialType.
 */
package t3.utils.tutorial;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;
import t3.utils.state.SettingsMap;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.TabContentComposite;

public class TutorialWebTab extends TabContentComposite implements CloseConfirmable {

	public WebTutorialTabProvider createContentDescriptor() {
		return new WebTutorialTabProvider();
	}
	
	public static TutorialTabBuilder newBuilder(final Composite parent, final TutorialType tutorialType, final String title) {
		return new TutorialTabBuilder(parent, tutorialType, title);
	}

	final Browser browser;

	private final TutorialType tutorialType;
	private final String title;
	private final String subtitle;
	private final String videoUrl;
	private final List<TutorialStep> steps;
	private final String origin;

	/**
	 * Starts true, so a tab closed without the checkbox link ever firing stores the opt-out; only
	 * a dont-show-again tutorial link changes it.
	 */
	private boolean dontShowAgain = true;

	TutorialWebTab(TutorialTabBuilder builder) {
		super(builder.parent, SWT.NONE);

		tutorialType = builder.tutorialType;
		this.title = builder.title;
		this.subtitle = builder.subtitle;
		this.videoUrl = builder.videoUrl;
		this.steps = builder.steps;
		this.origin = builder.origin;

		setLayout(GridLayoutBuilder.create().build());
		setBackground(Theme.b("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

		// If the native browser cannot be created, the half-built composite is disposed before the
		// error is rethrown, so it does not stay in the parent.
		try {
			browser = new Browser(this, SWT.NONE);
		} catch (final SWTError ex) {
			Logger.error(ex, "Failed to initialize the Browser");
			dispose();
			throw ex;
		}

		// When the theme hides the browser until it is loaded, evaluateScript makes it visible
		// again after its first script run.
		if (ThemeSettings.INSTANCE.isBrowserHiddenUntilLoaded()) {
			browser.setVisible(false);
		}

		if (OperatingSystem.isWindows()) {
			this.addControlListener(new HideBrowserOnResize(this));
			browser.addControlListener(new ShowBrowserOnResize(this));
		}

		browser.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
		browser.setJavascriptEnabled(true);
		browser.addMenuDetectListener(e -> e.doit = false); // disable context menu alltogether

		// Registers the Java callback under the name executeOnLoad. evaluateScript treats the
		// presence of a call to it in the page text as the sign that the template is in place.
		new TutorialBrowserFunction(this, browser, "executeOnLoad");

		browser.addLocationListener(new TutorialLocationListener(this));

		loadTutorialPage();

		// fires before disposal
		addDisposeListener(e -> tutorialType.saveTutorialDontShowAgain(dontShowAgain));
	}


	private void loadTutorialPage() {
		// The template's {{STYLING}} and {{JQUERY}} placeholders are filled by StringSubstitutor.
		// Any exception while reading or substituting is only logged and leaves the page unset.
		try (final InputStream is = TutorialWebTab.class.getResourceAsStream("/t3/eldanex/3ttutorial/index.html");) {
			final String mainTemplate = IOUtils.toString(is, StandardCharsets.UTF_8);
			final Map<String, String> valueMap = new HashMap<>();
			valueMap.put("STYLING", ThemeSettings.INSTANCE.getBrowserStyling());
			valueMap.put("JQUERY", loadJquery());

			final String processedMainTemplate = StringSubstitutor.replace(mainTemplate, valueMap, "{{", "}}");

			if (WidgetUtils.isNullOrDisposed(browser)) return;
			
			browser.setText(processedMainTemplate);
		} catch (final Exception ex) {
			Logger.error(ex, "Unable to initialize tutorial page.");
		}
	}


	/**
	 * Hands the URL to the operating system's default handler. Failures are logged, not thrown, so
	 * the location listener's handling is never interrupted.
	 */
	final void openLink(String href) {
		try {
			Program.launch(href);
		} catch (final Exception ex) {
			Logger.error(ex, "Failed to open a link from the tutorial page.");
		}
	}


	private void logBrowserError(Throwable ex) {
		Logger.error(ex, "interaction with the browser component has failed.");
	}


	private String loadJquery() throws IOException {
		try (final InputStream js = TutorialWebTab.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
			return IOUtils.toString(js, StandardCharsets.UTF_8);
		}
	}


	/**
	 * Disposal is checked here on the calling thread and again inside the queued task, since the
	 * widget can be disposed before the task runs. Scripts are dropped silently until the page
	 * text contains executeOnLoad();, so calls made before the template is set do nothing.
	 */
	final void evaluateScript(final String script) {
		if (isDisposed()) return;

		final Display display = getDisplay();
		if (display.isDisposed()) return;

		display.asyncExec(() -> {
			try {
				if (WidgetUtils.isNullOrDisposed(browser)) return;

				if (StringUtils.isEmpty(browser.getText()) || !browser.getText().contains("executeOnLoad();")) return;

				browser.evaluate(script);

				if (ThemeSettings.INSTANCE.isBrowserHiddenUntilLoaded()) {
					browser.setVisible(true);
				}

			} catch (final Exception ex) {
				logBrowserError(ex);
			}
		});
	}


	final void appendOrigin(final StringBuilder builder) {
		// The value goes between single quotes without escaping; null becomes an empty string,
		// giving setTutorialOrigin('');.
		builder.append( "setTutorialOrigin('" + Strings.nullToEmpty(origin) + "');");
	}


	final void appendTitle(final StringBuilder sb) {
		sb.append( "updateTitle('" + Strings.nullToEmpty(title) + "');");
	}


	final void appendSubtitle(final StringBuilder sb) {
		sb.append( "updateSubtitle('" + Strings.nullToEmpty(subtitle) + "');");
	}


	void appendVideo(final StringBuilder sb) {
		// Unlike the other append methods, this one does not quote the value, so an empty or null
		// URL yields updateTutorialVideo();.
		sb.append("updateTutorialVideo(" + Strings.nullToEmpty(videoUrl) + ");");
	}


	void appendSteps(final StringBuilder sb) {
		final StringBuilder stepsPart = new StringBuilder("updateSteps([");
		// Each step becomes an object literal; two steps give updateSteps([{title:'A',
		// text:'B'},{title:'C', text:'D'}]);. Titles and descriptions are inserted raw, so
		// apostrophes must already be written as &#39;.
		final Function<TutorialStep, String> tutorialStepMapper = step -> "{title:'" + step.getTitle() + "', text:'" + step.getDescription() + "'}";
		stepsPart.append(steps.stream().map(tutorialStepMapper).collect(Collectors.joining(",")));
		stepsPart.append("]);");
		sb.append(stepsPart.toString());
	}


	final void appendButtonText(final StringBuilder sb) {
		sb.append( "updateButtonText('" + "Close" + "');");
	}


	final void appendCheckbox(final StringBuilder sb) {
		sb.append( checkboxScript(dontShowAgain));
	}


	/**
	 * The boolean is appended as its literal, for example updateCheckbox(true);.
	 */
	private String checkboxScript(boolean isChecked) {
		StringBuilder sb = new StringBuilder("updateCheckbox(");
		sb.append(isChecked);
		sb.append(");");

		return sb.toString();
	}


	final void handleTutorialUrl(final String url) {
		if("getstarted".equals(url)) {
			close(true);
		} else {
			final String[] urlParts = url.split("\\?");
			final String action = urlParts[0];
			final boolean checked = Boolean.parseBoolean(urlParts[1].substring(urlParts[1].lastIndexOf("=") + 1));

			if("dont-show-again".equals(action)) {
				dontShowAgain = checked;
			}


		}

	}


	@Override
	public boolean setFocus() {
		// Passes focus on to the browser when it exists; the result is true regardless of either
		// call.
		super.setFocus();

		if (!WidgetUtils.isNullOrDisposed(browser)) {
			browser.setFocus();
		}

		return true;
	}


	public static TutorialStep newStep(String title, String description) {
		return new TutorialStep(title, description);
	}


	@Override
	public boolean close(final boolean confirm) {
		// Ignores confirm and delegates to the enum, which finds this tutorial's tab by its label
		// and disposes it. That disposal fires the listener that saves the checkbox state.
		tutorialType.dispose();
		return true;
	}

	@Override
	public boolean allowsDetach() {
		return false;
	}

	@Override
	public SettingsMap describe() {
		// The descriptor's createContent later rebuilds the page from the tab item's text through
		// TutorialType.
		return createContentDescriptor();
	}

}
