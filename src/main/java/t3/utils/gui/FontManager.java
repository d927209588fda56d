package t3.utils.gui;

/** Another name the code uses for {@link FontFactory}. */
public final class FontManager extends FontFactory {

    /**
     * Private, so the class serves only through its static methods.
     */
    private FontManager() {
    }
}
