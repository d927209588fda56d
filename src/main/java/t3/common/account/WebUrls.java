package t3.common.account;

import app.utils.ExternalLinks;

/**
 * Web pages of the user's account; each address is a setting (see {@link ExternalLinks}).
 */
public final class WebUrls {

    public static final WebUrls INSTANCE = new WebUrls();

    private WebUrls() {
    }

    /** The account's profile page (setting {@code link.my-profile}). */
    public String getMyProfile() {
        // Read through ExternalLinks on each call; nothing is cached here.
        return ExternalLinks.address("my-profile");
    }
}
