/*
 * Resets the toolbar icons on every paint of the toolbar, a listener installed only on Linux. A
 * disabled item gets a disabled rendering of its current image, and an enabled item gets its icon
 * reloaded by name from the map built with the toolbar.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.ImageUtils;

class ToolItemPaintListener implements PaintListener {

	final Map toolItemColors;
	final ColorSchemeEditor editor;


	ToolItemPaintListener(final ColorSchemeEditor editor, final Map toolItemColors) {
		this.editor = editor;
		this.toolItemColors = toolItemColors;
	}


	@Override
	public void paintControl( final PaintEvent e ) {
		for (final Object entryAsObj : toolItemColors.entrySet()) {
			final Map.Entry entry = (Map.Entry)entryAsObj;
			final ToolItem item = (ToolItem)entry.getKey();
			final IconName iconName = (IconName)entry.getValue();

			// a disabled item with an image gets the disabled version of that image
			if ( ! item.isEnabled() && item.getImage() != null ) {
				item.setImage( ImageUtils.toDisabled( item.getImage() ) );
			} else {
				// Reloading by name restores the normal icon once an item is enabled again.
				item.setImage( IconLoader.load( iconName ) );
			}
		}
	}
}
