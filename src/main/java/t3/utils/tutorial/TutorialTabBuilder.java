/*
 * Collects the parent, tutorial type and title, plus an optional subtitle, video URL, steps and
 * origin. TutorialWebTab's constructor reads these fields directly when build is called. Optional
 * strings that are never set stay null, and steps default to an empty list.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TutorialTabBuilder {

	final Composite parent;
	final TutorialType tutorialType;
	final String title;

	String subtitle;
	String videoUrl;
	List<TutorialStep> steps;
	String origin;

	TutorialTabBuilder(final Composite parent, final TutorialType tutorialType, final String title) {
		steps = new ArrayList<>();
		this.parent = parent;
		this.tutorialType = tutorialType;
		this.title = title;

	}

	public TutorialTabBuilder withSubtitle(final String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public TutorialTabBuilder withVideoUrl(final String videoUrl) {
		this.videoUrl = videoUrl;
		return this;
	}

	public TutorialTabBuilder withSteps(final TutorialStep... steps) {
		// Replaces the list with an unmodifiable one, so a second call to withSteps discards the
		// earlier steps instead of adding to them.
		this.steps = Arrays.stream(steps).toList();
		return this;
	}

	public TutorialTabBuilder withOrigin(final String origin) {
		this.origin = origin;
		return this;
	}
	
	public TutorialWebTab build() {
		return new TutorialWebTab(this);
	}
}
