/*
 * Static helpers that give SWT controls grid layouts and layout data, each returning its argument
 * for chaining, plus a builder for a bold section label.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class LayoutHelper {
	/**
	 * Two columns of unequal width; the margin and spacing values are passed straight to
	 * GridLayoutFactory.
	 */
	public static Composite applyGridLayout(Composite composite) {
		composite.setLayout(GridLayoutFactory.create()
				.numColumns(2)
				.makeColumnsEqual(false)
				.setMargins(10, 10)
				.spacing(5, 0).build());
		return composite;
	}

	/**
	 * Despite the name, the control is only aligned left and centered vertically; it neither grabs
	 * nor fills extra width.
	 */
	public static Control fillHorizontal(Control control) {
		control.setLayoutData(
				GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).build());
		return control;
	}

	/**
	 * Grabs extra horizontal space and fills it, centered vertically.
	 */
	public static Control fillHorizontalCentered(Control control) {
		control.setLayoutData(GridDataBuilder.create().setGrab(true, false)
				.setAlignment(SWT.FILL, SWT.CENTER).build());
		return control;
	}

	/**
	 * Same as fillHorizontalCentered, but spans both columns of a two-column grid.
	 */
	public static Control fillHorizontalSpanTwo(Control control) {
		control.setLayoutData(GridDataBuilder.create().setSpan(2, 1).setGrab(true, false)
				.setAlignment(SWT.FILL, SWT.CENTER).build());
		return control;
	}

	/**
	 * Wraps a bold label in its own one-column composite that spans two parent columns and sits at
	 * the bottom of its cell; it returns the label, not the composite.
	 */
	public static Label createLabeledText(Composite parent, String labelText) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.create().numColumns(1).makeColumnsEqual(false)
				.spacing(0, 5).padding(0, 0, 1, 0).build());

		composite.setLayoutData(GridDataBuilder.create().setSpan(2, 1).setGrab(true, false)
				.setAlignment(SWT.FILL, SWT.BOTTOM).build());

		Label label = new Label(composite, SWT.HORIZONTAL);
		label.setLayoutData(GridDataBuilder.create().setGrab(true, false)
				.setAlignment(SWT.FILL, SWT.BOTTOM).build());
		label.setText(labelText + " ");

		Font font = label.getFont();
		FontData[] fd = font.getFontData();
		// The bold font is derived from the first FontData entry; if there is none, the label
		// keeps its default font.
		if (fd.length > 0) {
			Font updateFont = new Font(font.getDevice(), fd[0].getName(), fd[0].getHeight(),
					fd[0].getStyle() | SWT.BOLD);
			// A Font built here is owned by the application, so it is disposed together with the
			// label to release the native resource.
			label.addDisposeListener(e -> updateFont.dispose());
			label.setFont(updateFont);
		}

		WidgetUtils.flushLayout(composite);

		return label;
	}

}
