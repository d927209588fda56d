/*
 * Builds the tab content shown in place of a tab whose saved content could not be restored. The
 * panel is a three-column grid: two empty filler labels flank a message panel with a warning icon,
 * an explanation and a button to close the tab. The tab's settings are kept so that getTab can
 * still report which tab this panel stands for. Instances come only from the static factory, which
 * finishes construction before calling initialize.
 */
package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ColorCache;
import t3.utils.gui.MessagePanel;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;

public final class TabRestoreErrorPanel extends TabContentComposite
{
	private final SettingsMap tab;
	private final ParamBundle restorer;
	
	public static TabRestoreErrorPanel create(Composite composite, SettingsMap tab,
			ParamBundle restorer)
	{
		TabRestoreErrorPanel panel = new TabRestoreErrorPanel(composite, tab, restorer);
		
		// The constructor is private, so this call cannot be skipped; it runs only after all child
		// widgets already exist.
		panel.initialize();
		
		return panel;
	}
	
	private TabRestoreErrorPanel(Composite composite, SettingsMap tab, ParamBundle restorer)
	{
		super(composite, 0);
		
		this.tab = tab;
		this.restorer = restorer;
		
		// Zero spacing, margins and padding leave all layout of the message to the three cells
		// themselves.
		this.setLayout(GridLayoutFactory.create().numColumns(3).equalWidth(false).spacing(0, 0)
				.margins(0, 0).padding(0, 0, 0, 0).build());
	
		// Left filler; with the right filler, it grabs spare space in both directions and frames
		// the message panel between them.
		Label labelLeftComposite = new Label(this, SWT.NONE);
		labelLeftComposite.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrab(true, true).build());

		// The lambda fills the message panel's content area, which is passed in as content.
		new MessagePanel(this,
				IconLoader.load(IconName.Exclamation),
				"There was a problem restoring this tab",
				false,
		(content) ->
		{
			Label contentLabel = new Label(content, SWT.WRAP);
			contentLabel.setLayoutData(
					GridDataBuilder.create().setGrab(true, true).build());
			contentLabel.setText("QueryBench could not restore the content of this tab. "
					+ "To show its content again, please close it and open a new instance."); 

			// Alternate themes take their text colour from the theme, and other themes use a fixed
			// dark grey of RGB 66, 66, 66.
			contentLabel.setForeground(
					ThemeSettings.current.isAlternate() ?
							Theme.getColor("text-alternate") :
							ColorCache.getColor(66, 66, 66));

			Button closeButton = new Button(content, SWT.PUSH);
			closeButton.setText("Close Tab");
			closeButton.setLayoutData(
					GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.TOP)
							.setGrab(false, true).setIndent(0, 5).build());

			// Inside the lambda, this still refers to the panel, so the listener receives the
			// panel itself.
			closeButton.addSelectionListener(new CloseTabListener(this));
		});
		
		// Right filler, the third grid column.
		Label labelRightComposite = new Label(this, SWT.NONE);
		labelRightComposite.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrab(true, true).build());
	}

	@Override
	public final SettingsMap getTab()
	{
		// Returns the settings of the tab that could not be restored, as given to the factory.
		return this.tab;
	}

}
