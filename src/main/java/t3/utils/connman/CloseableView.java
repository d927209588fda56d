package t3.utils.connman;

/**
 * A view shown in a dialog that can close its dialog.
 */
public interface CloseableView {

    void closeDialog();
}
