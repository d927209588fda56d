package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.viewers.EulaViewer;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class EulaPage extends ActivationPage
{
	/**
	 * Read by both navigation checks; it stays null until buildContent runs.
	 */
	Button agreeButton;

	public EulaPage(String pageName)
	{
		super(pageName);
	}

	@Override
	void buildContent(Composite parent)
	{
		Composite outerComposite = new Composite(parent, SWT.NONE);
		outerComposite.setLayout(GridLayoutFactory.create().setMargins(30, 20, 30, 0).build());
		outerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		Label label = new Label(outerComposite, SWT.NONE);
		label.setText("End user license agreement");
		label.setFont(getTitleFont());

		EulaViewer.getInstance().createControl(outerComposite);

		// The separator and the radio row go on the parent rather than the outer composite, so
		// they sit below the EULA area and outside its margins.
		WidgetUtils.separator(parent);

		Composite bottom = new Composite(parent, SWT.NONE);
		bottom.setLayout(GridLayoutFactory.create().setNumColumns(2).setMargins(30, 30, 10, 20).build());
		bottom.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.LEFT, SWT.FILL).setGrab(true, false).build());

		agreeButton = new Button(bottom, SWT.RADIO);
		agreeButton.setText("I agree \t");
		// The two radios share one parent and so form one group. Starting with disagree selected
		// keeps Next and Finish disabled until the user agrees.
		Button disagreeButton = new Button(bottom, SWT.RADIO);
		disagreeButton.setText("I don't agree");
		disagreeButton.setSelection(true);

		// Gives keyboard focus to the composite rather than to either radio button.
		bottom.forceFocus();

		// Trigger change notification
		agreeButton.addSelectionListener(new AgreementSelectionListener(this));

		// The background is applied to the parent, which also covers the separator and radio row
		// placed there.
		applyBackground(parent);
	}

	@Nonnull
	@Override
	public PageId getStep() { return PageId.Eula; }

	@Override
	public boolean canFlipToNextPage()
	{
		return agreeButton.getSelection();
	}

	/**
	 * Uses the same rule as canFlipToNextPage.
	 */
	public boolean canFinish()
	{
		return agreeButton.getSelection();
	}
}
