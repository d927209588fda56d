package t3.common.license.dialog;

/**
 * Opens the address of a clicked link.
 */
interface LinkHandler {

    /**
     * Package-private, so only this package implements it.
     */
    void openLink(String href);
}
