/*
 * Opens the support page when its link is selected. It builds the URL from
 * ExternalLinks.supportLink with fixed source, medium and campaign values and hands it to the
 * operating system's default handler through Program.launch. The failure page passed in is only
 * stored.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ExternalLinks;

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
		// The values are fixed, so every selection opens the same URL.
		String url = ExternalLinks.supportLink.source("connectivity-failure-dialog")
				.medium("link").campaign("contact-support").getUrl();

		Program.launch(url);
	}
}
