package t3.veltavio;

/** A SQL value cannot be turned into the chosen field type. */
public class UnsupportedConversionException extends RuntimeException {

    public UnsupportedConversionException() {
        super("The value cannot be converted to the chosen type");
    }
}
