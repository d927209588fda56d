package t3.eldanex.gui.geoindex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the chosen 2dsphere version into the index options.
 */
class SphereVersionSelectionListener extends SelectionAdapter {
	final GeoIndexOptionsPanel owner;

	SphereVersionSelectionListener(GeoIndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applyChanges();
	}
}
