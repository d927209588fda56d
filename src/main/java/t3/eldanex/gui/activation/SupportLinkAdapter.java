package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.tracking.MongoAppController;

class SupportLinkAdapter extends SelectionAdapter
{
	final ActivationFailurePage mySamePage;

	SupportLinkAdapter(ActivationFailurePage samePage)
	{
		super();
		mySamePage = samePage;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The support link URL is built from tracking page, category and action values, so the
		// system browser opens a tracked address.
		MongoAppController appController = MongoAppController.getInstance();

		String url = appController.withPage("connectivity-failure-dialog")
				.withCategory("link").withAction("contact-support").buildUrl();

		// Opens the URL in the platform's default browser; nothing is shown in the dialog itself.
		Program.launch(url);
	}
}
