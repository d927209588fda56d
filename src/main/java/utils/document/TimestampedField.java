package utils.document;

import java.util.Date;

/**
 * A field in the document that holds a creation timestamp.
 */
public class TimestampedField extends DocumentRoot {

    private final Date createdAt;

    /**
     * Constructor.
     * @param field the field to wrap
     */
    public TimestampedField(final DocumentRoot field) {
        super(field.getName(), field.getReference());

        this.bOs = field.bOs;
        // Plain assignment, so the wrapper holds the same value object as the wrapped field.
        this.value = field.value;
        this.setReference(field.getReference());

        // Marks when the wrapper was built, not when the wrapped field was.
        this.createdAt = new Date();
    }

    /**
     * Returns the date and time when this field node was created.
     * @return the date
     */
    public Date getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Is the field older than or equal to a given number of milliseconds?
     * @param milliseconds an elapsed time in milliseconds
     * @return true if this field is older than or equal to the given time
     */
    public boolean isOlderThan(final int milliseconds) {
        final Date createdAt = getCreatedAt();

        final Date now = new Date();
        // The test is inclusive. A field created at 1000 and checked at 1500 gives true for 500.
        // Zero or negative arguments always give true.
        return (now.getTime() - createdAt.getTime()) >= milliseconds;
    }
}
