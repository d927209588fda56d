/*
 * Builds the geo section of an index options editor: 2D lower bound, upper bound and bit
 * precision, a 2D sphere version combo, and a haystack bucket size only for servers below 4.9.0.
 * It also moves values both ways between those widgets and the editor's Content. createControl
 * stores the editor, builds the widgets and calls populate. Each text box's modify listener calls
 * applyChanges, which parses every widget back into Content and then fires the editor's
 * content-changed event. The updating flag is raised while widgets are set from code, so those
 * changes are not written back into Content.
 */
package t3.eldanex.gui.geoindex;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.model.Content;
import app.utils.Messages;
import app.utils.OperatingSystem;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.WidgetFactory;

public class GeoIndexOptionsPanel {
	/**
	 * Width hint shared by every row label so the input columns line up, with extra room on Linux.
	 */
	private static final int labelWidth = OperatingSystem.isLinux() ? 110 : 100;
	
	private Text lowerBoundText;
	private Text upperBoundText;
	private Text precisionText;
	private Combo sphereVersionCombo;
	private Text bucketSizeText;
	private Composite container;
	/**
	 * True while createControl or populate sets widget values; applyChanges returns immediately
	 * then.
	 */
	private boolean updating;
	/**
	 * Source of the Content being edited, of the server version that decides which rows exist, and
	 * of the read-only state.
	 */
	private IndexOptionsEditor geoOptions;
	
	public Composite createControl(IndexOptionsEditor geoOptions, Composite parentComposite) {
	    this.geoOptions = geoOptions;
	    // Raised before any widget exists, so modify events from building and filling the widgets
	    // never reach Content.
	    updating = true;
	    
	    container = new Composite(parentComposite, SWT.NONE);
	    container.setLayout(GridLayoutBuilder.create().margins(0, 10).spacing(5, 5).build());
	    container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		
		// Create header for geo options section
		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
		label.setText("Geo options");
		label.setFont(Fonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));


		// Create 2D Indexes contents
		Composite composite2d = new Composite(container, SWT.NONE);
		composite2d.setLayout(GridLayoutBuilder.create().numColumns(3).margins(5, 8).build());
		composite2d.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		label = new Label(composite2d, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
		label.setText("2D");
		label.setFont(Fonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		label = new Label(composite2d, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
		label.setText("Lower bound:");
		
		lowerBoundText = (Text) WidgetFactory.TEXT.create(composite2d);
		lowerBoundText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		// Any edit calls applyChanges, which rewrites every geo value in Content, not only this
		// box's value.
		lowerBoundText.addModifyListener((e) -> applyChanges());
		SwtUtils.addHelpIcon(
            composite2d, 
            "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.", 
            400
		);
		
		label = new Label(composite2d, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
		label.setText("Upper bound:");
		
		upperBoundText = (Text) WidgetFactory.TEXT.create(composite2d);
		upperBoundText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		upperBoundText.addModifyListener((e) -> applyChanges());
		SwtUtils.addHelpIcon(
            composite2d, 
            "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.", 
            400
		);

		label = new Label(composite2d, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
		label.setText("Bit precision:");
		
		precisionText = (Text) WidgetFactory.TEXT.create(composite2d);
		precisionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		precisionText.addModifyListener((e) -> applyChanges());
		SwtUtils.addHelpIcon(
            composite2d, 
            "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, which is roughly equivalent to 60 centimeters of precision using the default range of -180 to 180. Precision is measured by the size in bits of the geohash values used to store location data. You can configure geospatial indexes with up to 32 bits of precision.", 
            400
		);
		
		
		// Create 2D sphere indexes section
		Composite sphereComposite = new Composite(container, SWT.NONE);
		sphereComposite.setLayout(GridLayoutBuilder.create().margins(5, 8).numColumns(3).build());
		sphereComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		label = new Label(sphereComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
		label.setText("2D sphere");
		label.setFont(Fonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		label = new Label(sphereComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
		label.setText("Sphere version:");
		
		// The selection index doubles as the stored version: index 0, "(default)", is stored as
		// null, and index 2 is stored as version 2.
		sphereVersionCombo = new Combo(sphereComposite, SWT.READ_ONLY);
		sphereVersionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		sphereVersionCombo.setItems(new String[] {
			"(default)",
			"Version 1",
			"Version 2"
		});
		
		sphereVersionCombo.select(0);
		
		// Version 3 is only offered for servers from 3.2 on
		if (geoOptions.getServerVersion().isAtLeast(ServerVersion.fromMajorMinor(3, 2))) {
			sphereVersionCombo.add("Version 3");
		}
		sphereVersionCombo.addSelectionListener(new SphereVersionSelectionListener(this));
		
		SwtUtils.addHelpIcon(
            sphereComposite, 
            "Choose the version of the 2dsphere index. MongoDB 2.6 introduced version 2 of 2dsphere indexes. Version 2 is the default version of 2dsphere indexes created in MongoDB 2.6.", 
            400
		);


		// Create Geo Haystack indexes section; on newer servers a stale bucket size is cleared instead
		if (geoOptions.getServerVersion().isBelow(ServerVersion.fromMajorMinorPatch(4, 9, 0))) {
			// On these servers bucketSizeText stays null, and setTextValue, populate and
			// applyChanges all check for that before touching it.
			Composite haystackComposite = new Composite(container, SWT.NONE);
			haystackComposite.setLayout(GridLayoutBuilder.create().margins(5, 8).numColumns(3).build());
			haystackComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			
			label = new Label(haystackComposite, SWT.NONE);
			label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
			label.setText("Geo haystack");
			label.setFont(Fonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

			
			label = new Label(haystackComposite, SWT.NONE);
			label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
			label.setText("Bucket size:");
			
			bucketSizeText = (Text) WidgetFactory.TEXT.create(haystackComposite);
			bucketSizeText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			bucketSizeText.addModifyListener((e) -> applyChanges());

			SwtUtils.addHelpIcon(
                haystackComposite, 
                "You must specify the bucketSize option when creating a geoHaystack index. A bucketSize of 5 creates an index that groups location values that are within 5 units from a specified longitude and latitude. The bucketSize determines the granularity of the index. As of MongoDB 4.4, Bucket Size/geoHaystack is deprecated.", 
                400
			);
			
		} else if (geoOptions.getContent().getBucketSize() != null) {
			// With no bucket size field shown, nothing else could clear this value, so it is reset
			// here without firing a change event.
			geoOptions.getContent().setBucketSize((Double) null);
		}
		
		// Fills the new widgets from the current Content while updating is still true.
		populate(geoOptions.getContent());
		updating = false;
		
		return container;
	}
	
	/**
	 * Copies Content into the widgets, with null values shown as empty text. It holds updating
	 * true throughout so the copies are not written back, and in a read-only editor it also
	 * disables the inputs.
	 */
	public void populate(Content index) {
		updating = true;
		setTextValue(lowerBoundText, Messages.toStringOrEmpty(index.getLowerBound()));
		setTextValue(upperBoundText, Messages.toStringOrEmpty(index.getUpperBound()));
		setTextValue(precisionText, Messages.toStringOrEmpty(index.getBitPrecision()));
		
		if (!SwtUtils.isNullOrDisposed(sphereVersionCombo)) {
			Integer sphereVersion = index.getSphereVersion();
			int itemCount = sphereVersionCombo.getItemCount();
			if (itemCount > 0) {
				// The version number is used directly as the combo index, so 3 selects "Version
				// 3". A null or negative version selects "(default)".
				if (sphereVersion != null && sphereVersion >= 0 && sphereVersion <= itemCount) {
					sphereVersionCombo.select(sphereVersion);
				} else {
					sphereVersionCombo.select(0);
				}
			}
		}
		
		setTextValue(bucketSizeText, Messages.toStringOrEmpty(index.getBucketSize()));
		
		if (geoOptions.isReadOnly() && !SwtUtils.isNullOrDisposed(container)) {
			// The 2D and sphere widgets are disabled together only when all four exist. The bucket
			// size box is checked on its own because it is absent on servers from 4.9.0 on.
			if (!SwtUtils.isNullOrDisposed(lowerBoundText) && !SwtUtils.isNullOrDisposed(upperBoundText) && !SwtUtils.isNullOrDisposed(precisionText) &&
				!SwtUtils.isNullOrDisposed(sphereVersionCombo)) 
			{
				lowerBoundText.setEnabled(false);
				upperBoundText.setEnabled(false);
				precisionText.setEnabled(false);
				sphereVersionCombo.setEnabled(false);			
			}
			
			if (!SwtUtils.isNullOrDisposed(bucketSizeText)) {
				bucketSizeText.setEnabled(false);
			}
		}

		updating = false;
	}
	
	/**
	 * Re-reads every widget on each call, not just the one that changed. A blank or unparsable
	 * entry is stored as null rather than keeping the previous value. Listeners are notified once
	 * at the end.
	 */
	public void applyChanges() {
		if (updating) {
			return;
		}

		if (!SwtUtils.isNullOrDisposed(bucketSizeText)) {
			String str = bucketSizeText.getText();
			Double value = null;
			
			// For example "5" becomes 5.0, while "abc" becomes null and the parse error is
			// swallowed.
			if (!StringUtils.isBlank(str)) {
				try {
					value = Double.parseDouble(str);
				} catch (NumberFormatException e) {}
			}
			
			geoOptions.getContent().setBucketSize(value);
		}
		
		if (!SwtUtils.isNullOrDisposed(sphereVersionCombo)) {
			// Index 0 is "(default)" and is stored as null, meaning no explicit version; index 1
			// stores version 1.
			Integer value = sphereVersionCombo.getSelectionIndex();
			if (value == 0) {
				value = null;
			}
			
			geoOptions.getContent().setSphereVersion(value);
		}

		if (!SwtUtils.isNullOrDisposed(precisionText)) {
			String str = precisionText.getText();
			Integer value = null;
			if (!StringUtils.isBlank(str)) {
				try {
					// "26" gives 26, but "26.5" is not an integer and is stored as null.
					value = Integer.parseInt(str);
				} catch (NumberFormatException e) {}
			}
			geoOptions.getContent().setBitPrecision(value);
		}
		
		if (!SwtUtils.isNullOrDisposed(upperBoundText)) {
			String str = upperBoundText.getText();
			Double value = null;
			if (!StringUtils.isBlank(str)) {
				try {
					value = Double.parseDouble(str);
				} catch (NumberFormatException e) {}
			}
			geoOptions.getContent().setUpperBound(value);
		}
		
		if (!SwtUtils.isNullOrDisposed(lowerBoundText)) {
			String str = lowerBoundText.getText();
			Double value = null;
			if (!StringUtils.isBlank(str)) {
				try {
					value = Double.parseDouble(str);
				} catch (NumberFormatException e) {}
			}
			geoOptions.getContent().setLowerBound(value);
		}

		
		// Fired after all five values are written, so listeners see a fully updated Content.
		geoOptions.fireContentChanged();
	}
	
	/**
	 * Lets callers pass widgets that were never created, such as the bucket size box on newer
	 * servers, or that are already disposed.
	 */
	private void setTextValue(Text textBox, String value) {
		if (SwtUtils.isNullOrDisposed(textBox)) {
			return;
		}
		textBox.setText(value);
		
	}
	
	
}
