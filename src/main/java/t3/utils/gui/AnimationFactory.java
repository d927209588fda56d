package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Makes the program's busy indicators.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    /** An indicator showing the animation, not yet started. */
    public static AnimatedLabel create(Composite parent, int style, Animation animation) {
        // The label adds double buffering to the given style itself.
        return new AnimatedLabel(parent, style, animation);
    }
}
