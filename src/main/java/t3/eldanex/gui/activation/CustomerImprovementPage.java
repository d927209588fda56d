/*
 * Builds a consent page about data collection. The page has a bold title, then a two-column area
 * with an explanatory text beside an image, an opt-out check box, and an italic disclaimer
 * spanning both columns. Only buildContent is defined here; the class is abstract, so a subclass
 * supplies whatever ActivationPage still requires.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.FontFactory;
import t3.utils.gui.FontKey;
import t3.utils.gui.ImageFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public abstract class CustomerImprovementPage extends ActivationPage
{
	public CustomerImprovementPage(String pageName)
	{
		super(pageName);
	}

	@Override
	void buildContent(final Composite parent)
	{
		Composite outerComposite = new Composite(parent, SWT.NONE);
		outerComposite.setLayout(GridLayoutFactory.create().setMargins(30, 30, 30, 0).build());
		outerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		// The trailing newline leaves a blank line below the title inside the read-only text.
		StyledText labelText = createReadOnlyText(outerComposite,"Please help us to improve Studio 3T \n");
		// The style covers the whole text, newline included: start 0 and length equal to the text
		// length. It applies the dialog title font in bold.
		StyleRange styleRange = new StyleRange();
		styleRange.font = FontFactory.create(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay());
		styleRange.start = 0;
		styleRange.length = labelText.getText().length();
		styleRange.fontStyle = SWT.BOLD;
		labelText.setStyleRange(styleRange);
		labelText.setWordWrap(true);

		Composite bottom = new Composite(outerComposite, SWT.NONE);
		bottom.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
		bottom.setLayout(GridLayoutFactory.create().setNumColumns(2).build());
		// The background is set on the two-column area here and on the outer composite at the end,
		// after all children exist.
		applyBackground(bottom);

		StyledText richText = new StyledText(bottom, SWT.WRAP);
		richText.setEditable(false);
		richText.setLayout(GridLayoutFactory.create().setMargins(0,0,20,0).build());
		// Fills the column width and aligns to the top of its cell.
		richText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		// The size is taken from the parent at build time, half its width and its full height; if
		// the parent has not been sized yet, both values are 0. GridLayout later sizes the text
		// from its layout data.
		richText.setSize(parent.getSize().x / 2, parent.getSize().y);

		richText.append("Help us to improve Studio 3T by allowing Acme Corporation to collect data while you are using the application, this will help us to understand customers needs and make your experience better.");

		// Second column of the first row, next to the explanatory text.
		Label label = new Label(bottom,SWT.NONE);
		label.setLayoutData(GridDataBuilder.createFill().build());
		label.setImage(ImageFactory.fromPath("t3/utils/setup/customer-improvement-program.png"));
		// The checkee box starts the second row in the first column.
		Button checkee = new Button(bottom, SWT.CHECK);
		checkee.setText("Opt-out from collecting personalized data \n");
		StyledText disclaimerText = new StyledText(bottom, SWT.WRAP);
		disclaimerText.setEditable(false);
		GridData disclaimerTextLayout = new GridData(GridData.FILL_HORIZONTAL);
		// A span of 2 puts the disclaimer on its own full-width row below the check box.
		disclaimerTextLayout.horizontalSpan = 2;
		disclaimerText.setLayoutData(disclaimerTextLayout);
		disclaimerText.setText("I object that Acme Corporation collects data about my use of the software and processes it in a personalized way linked to my user profile for analysis, marketing, and market research purposes. If I object by clicking the box I understand that anonymous usage data will be collected nonetheless. I am aware that the collection of anonymous telemetry may be switched off in Studio 3T preferences. Find more information in the privacy policy.");
		// The italic style covers every character of the disclaimer, from 0 to its full length.
		StyleRange italicStyleRange = new StyleRange();
		italicStyleRange.start = 0;
		italicStyleRange.length = disclaimerText.getText().length();
		italicStyleRange.fontStyle = SWT.ITALIC;
		disclaimerText.setStyleRange(italicStyleRange);
		disclaimerText.setWordWrap(true);

		// Applied to the outer composite after its children are built.
		applyBackground(outerComposite);
	}
}
