package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that keeps a reference to the panel that owns it.
 */
public class ViewComposite extends Composite {
	/**
	 * Set once at construction so child widgets can reach the owning panel.
	 */
	final SchemaPanel owner;
	
	public ViewComposite(SchemaPanel owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}
}
