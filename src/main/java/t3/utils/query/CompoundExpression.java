package t3.utils.query;

/**
 * A filter whose one entry combines other terms, such as {$and: [...]}.
 */
public abstract class CompoundExpression extends FilterExpression {
    /**
     * Only subclasses create these, each holding a single combining entry.
     */
    protected CompoundExpression() {
        super();
    }
}
