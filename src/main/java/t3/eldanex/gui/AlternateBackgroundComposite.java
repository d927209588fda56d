/*
 * Gives a composite the theme's alternate background colour when the current theme settings are
 * alternate, and otherwise leaves the default.
 */
package t3.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class AlternateBackgroundComposite extends Composite
{
	
	public AlternateBackgroundComposite(Composite parent, int style)
	{
		super(parent, style);
		
		// The theme is read once here, so a later theme switch does not recolour an existing
		// composite.
		if (ThemeSettings.current.isAlternate())
		{
			setBackground(Theme.getColor("alternate-background"));
		}
	}		
}
