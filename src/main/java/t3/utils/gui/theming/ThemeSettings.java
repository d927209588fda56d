package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;

/**
 * Which look the program uses. The default look keeps the platform's colours; when the system
 * runs a dark or high-contrast theme (or {@code -Dapp.theme=dark} asks for it), the program
 * switches to its alternate look, whose colours {@link Theme} takes from the system palette.
 * {@link #INSTANCE}, {@link #current}, {@link #CURRENT} and {@link #instance} are the same object.
 */
public final class ThemeSettings {

    public static final ThemeSettings INSTANCE = new ThemeSettings();
    public static final ThemeSettings current = INSTANCE;
    public static final ThemeSettings CURRENT = INSTANCE;
    public static final ThemeSettings instance = INSTANCE;

    private ThemeSettings() {
    }

    public boolean isDarkTheme() {
        return "dark".equalsIgnoreCase(System.getProperty("app.theme")) || Display.isSystemDarkTheme();
    }

    public boolean isDarkMode() {
        return isDarkTheme();
    }

    public boolean isHighContrast() {
        return Display.getDefault().getHighContrast();
    }

    /** True when the program uses its alternate look instead of the platform's colours. */
    public boolean isAlternate() {
        return isDarkTheme() || isHighContrast();
    }

    public boolean isEnabled() {
        return isAlternate();
    }

    public boolean isThemingEnabled() {
        return isAlternate();
    }

    public boolean usesCustomTheme() {
        return isAlternate();
    }

    public boolean isDefault() {
        return !isAlternate();
    }

    /** In the alternate look, web content is shown only once styled, so it never flashes white. */
    public boolean isBrowserHiddenUntilLoaded() {
        return isAlternate();
    }

    /** CSS for web content, matching the current look. */
    public String getBrowserStyling() {
        if (!isAlternate()) {
            return "";
        }
        return "body{background-color:" + Theme.toCss(Theme.getColor("background")) + ";color:"
                + Theme.toCss(Theme.getColor("text")) + ";}";
    }
}
