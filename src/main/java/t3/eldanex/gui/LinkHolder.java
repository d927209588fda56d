package t3.eldanex.gui;

/** A web address shown as a link, opened by {@link LaunchLinkSelectionAdapter}. */
class LinkHolder {

    /**
     * Kept as given; it is not parsed or checked here.
     */
    final String url;

    LinkHolder(String url) {
        this.url = url;
    }
}
