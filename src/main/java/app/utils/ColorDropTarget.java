package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ColorCache;
import t3.utils.gui.NameTextField;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Highlights a control and its direct children while a text drag hovers over it, and repaints them
 * in the parent's colors when the drag leaves. The drop itself is left to the inherited handler,
 * which receives the consumer.
 */
public class ColorDropTarget extends TextDropHandler {

	protected Control control;

	public ColorDropTarget(Control control, Consumer consumer) {
		super(consumer);
		this.control = control;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// Only text transfers get the highlight, the same data type the inherited drop handler
		// accepts.
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
			if (!control.isDisposed()) {
				Color newBackground = ColorCache.getDropHighlightBackground();
				Color newForeground = ColorCache.getDropHighlightForeground();
				applyColors(control, newBackground, newForeground, true);
			}
		}

	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!control.isDisposed()) {
			// Colors come from the parent, not from values saved on entry, so custom colors on the
			// control are not restored.
			Color newBackground = control.getParent().getBackground();
			Color newForeground = control.getParent().getForeground();
			applyColors(control, newBackground, newForeground, true);
		}
	}

	protected void applyColors(Control control, Color background, Color foreground, boolean recursive) {
		// Only composites and labels are recolored; other controls keep their colors.
		if (control instanceof Composite || control instanceof Label) {
			control.setBackground(background);
			control.setForeground(foreground);
		}

		if (recursive && control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (!child.isDisposed()) {
					if (!(OperatingSystem.isMac() && ThemeSettings.instance.isThemingEnabled()
							&& child instanceof NameTextField)) {
						// Children are called with recursive false, so the highlight reaches one
						// level down. On Mac with theming enabled, NameTextField children are
						// skipped.
						applyColors(child, background, foreground, false);
					}
				}
			}
		}
	}
}
