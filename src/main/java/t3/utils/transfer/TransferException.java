package t3.utils.transfer;

/**
 * Runtime exception for transfer errors
 */
public class TransferException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; only a message is carried.
     */
    public TransferException(String msg) {
        super(msg);
    }
}
