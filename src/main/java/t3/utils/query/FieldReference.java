package t3.utils.query;

/**
 * A field named in SQL, such as qty or address.city.
 */
public class FieldReference extends Expression {
    public FieldReference(String name) {
        super(name);
    }

    @Override
    public String getValue() {
        // Always the name string given to the constructor.
        return (String) super.getValue();
    }

    public String getFieldName() {
        return getValue();
    }

    @Override
    public String toString() {
        // The bare name, without the $ of the BSON form.
        return getValue();
    }
}
