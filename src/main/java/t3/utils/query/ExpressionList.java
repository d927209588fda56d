/*
 * Keeps its terms in an ArrayList that is also the term's value, so the list operations, iteration
 * and the visitor's visitList all read the same storage that getValue returns.
 */
package t3.utils.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * An ordered list of terms, such as the operands of $and or the values of IN.
 */
public class ExpressionList extends Expression implements Iterable<Expression> {

    public ExpressionList() {
        super(new ArrayList<Expression>());
    }

    /**
     * Copies the given terms one by one into a new list, so later changes to the passed list do
     * not reach this one.
     */
    public ExpressionList(List<? extends Expression> terms) {
        this();
        terms.forEach(this::append);
    }

    @SuppressWarnings("unchecked")
    private List<Expression> list() {
        return (List<Expression>) getValue();
    }

    /**
     * Returns this, so appends can be chained.
     */
    public ExpressionList append(Expression term) {
        list().add(term);
        return this;
    }

    public int size() {
        return list().size();
    }

    public Expression get(int index) {
        return list().get(index);
    }

    public Stream<Expression> stream() {
        return list().stream();
    }

    @Override
    public Iterator<Expression> iterator() {
        return list().iterator();
    }

    /**
     * Overridden so that visitors receive the whole list rather than a single value.
     */
    @Override
    public void accept(ExpressionVisitor visitor) {
        visitor.visitList(this);
    }
}
