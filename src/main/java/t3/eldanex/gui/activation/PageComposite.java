package t3.eldanex.gui.activation;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link Composite} used as the container for the content area of an {@link ActivationPage}.
 */
public class PageComposite extends Composite {
	/**
	 * Adds nothing to Composite; only the type differs.
	 */
	public PageComposite(Composite parent, int style) {
		super(parent, style);
	}
}
