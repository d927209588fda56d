/*
 * Builds MongoDB-style filter documents from parsed SQL conditions. A filter is an ordered map
 * from FieldPath to Expression; factory methods make single-entry filters for operators, field
 * matches and comparisons, while combine and simplifyAnd merge several filters into one map. A
 * filter can be linked to a prebuilt opposite filter, which ofOperator returns directly for $not,
 * so negation needs no extra wrapper.
 */
package t3.utils.query;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;

public class FilterExpression extends Expression implements Negatable {
	// each comparison operator mapped to its inverse, in both directions
	public static final Map NEGATED_OPERATORS;

	/**
	 * Example: "$not" on a term already linked to a negation yields that negation; "$gt" with term
	 * 5 yields { $gt: 5 }; $and and $or must receive an ExpressionList.
	 */
	public static FilterExpression ofOperator(String operator, Expression term) {
		if ("$and".equals(operator) || "$or".equals(operator)) {
			return ofLogical(operator, term);
		} else if ("$not".equals(operator) && term instanceof Negatable && ((Negatable)term).hasNegation()) {
			return ((Negatable)term).getNegation();
		} else {
			return new FilterExpression(FieldPath.of(operator), term);
		}
	}

	private static FilterExpression ofLogical(String operator, Expression term) {
		if (term instanceof ExpressionList) {
			return new LogicalExpression(operator, (ExpressionList)term);
		} else {
			throw new IllegalArgumentException(operator + " requires array of terms");
		}
	}

	/**
	 * Only a FieldReference or ColumnExpression may be the left side; a Literal there usually
	 * means a double-quoted name, which this dialect reads as a string.
	 */
	public static FilterExpression ofFieldValue(Expression field, Expression value) {
		if (isDataReference(field)) {
			return new FilterExpression(toDataReference(field), value);
		} else if (!(field instanceof Literal)) {
			throw new IllegalArgumentException(String.format("invalid expression: %s\nreference to a data element is required", field));
		} else {
			throw new IllegalArgumentException(String.format("invalid expression: %s\nfor interoperability convenience we are deviating from the SQL standard and use double quotes for strings, please use [ ] and ` ` for identifiers", field));
		}
	}

	public static FilterExpression combine(Collection filters) {
		return new FilterExpression(filters);
	}

	@Override
	public String toString() {
		// Renders entries in insertion order, e.g. "{ a: 1, b: 2 }", and "{}" when there are no
		// entries.
		return !((Map)this.getValue()).isEmpty()?String.format("{ %s }", String.join(", ", (Iterable)this.entrySet().stream().map((t) -> {
			Map.Entry entry = (Map.Entry)t;
			return String.format("%s: %s", new Object[]{entry.getKey(), entry.getValue()});
		}).collect(Collectors.toList()))):"{}";
	}

	/**
	 * Opposite filter shared with its partner through linkNegation; stays null when none was
	 * built.
	 */
	private FilterExpression negated;

	protected FilterExpression() {
		super(new LinkedHashMap());
		this.negated = null;
	}

	/**
	 * putAll lets a later filter overwrite an earlier entry for the same field, which simplifyAnd
	 * avoids by checking for repeated fields first.
	 */
	private FilterExpression(Collection filters) {
		this();
		Iterator iterator = filters.iterator();

		while(iterator.hasNext()) {
			FilterExpression filter = (FilterExpression)iterator.next();
			((Map)this.getValue()).putAll((Map)filter.getValue());
		}

	}

	private FilterExpression(FieldPath field, Object value) {
		this();
		this.setField(field, value);
	}

	protected void setField(FieldPath field, Object value) {
		// Plain values are wrapped with DocumentValue.fromValue; putting a field that already
		// exists replaces its value.
		Expression valExpr = value instanceof Expression?(Expression)value:DocumentValue.fromValue(value);
		((Map)this.getValue()).put(field, valExpr);
	}

	public int size() {
		return ((Map)this.getValue()).size();
	}

	public boolean isEmpty() {
		return ((Map)this.getValue()).isEmpty();
	}

	public boolean containsField(FieldPath fieldPath) {
		return ((Map)this.getValue()).containsKey(fieldPath);
	}

	public void linkNegation(FilterExpression negation) {
		// The link is set on both sides, so each filter's getNegation returns the other; a null
		// negation leaves this filter unchanged.
		if (negation != null) {
			this.negated = negation;
			negation.negated = this;
		}

	}

	@Override
	public final FilterExpression getNegation() {
		return this.negated;
	}

	public static FieldPath toDataReference(Expression expression) {
		if (!isDataReference(expression)) {
			throw new IllegalArgumentException("not a data reference: " + expression);
		} else if (isFieldReference(expression)) {
			return FieldPath.fromReference((FieldReference)expression);
		} else if (isColumnExpression(expression)) {
			return FieldPath.fromColumn((ColumnExpression)expression);
		} else {
			throw new IllegalArgumentException("isDataReference() became incoherent");
		}
	}

	public static FilterExpression ofComparison(Expression field, String operator, Expression value, boolean negate) {
		// Operators outside the mapped set become { field: { op: value } }. $eq without negate
		// gives { field: value } linked to { field: { $ne: value } }, and with negate goes to
		// ofEquality; other mapped operators are built by ComparisonBuilder.
		if (NEGATED_OPERATORS.containsKey(operator)) {
			if ("$eq".equals(operator)) {
				if (negate) {
					return ofEquality(field, value);
				} else {
					FilterExpression c = ofFieldValue(field, value);
					c.linkNegation(ofFieldValue(field, ofOperator("$ne", value)));
					return c;
				}
			} else {
				return ComparisonBuilder.build(field, value, operator, negate);
			}
		} else {
			return ofFieldValue(field, ofOperator(operator, value));
		}
	}

	public static Expression prefixField(Expression operand) {
		// The "$" prefix makes an aggregation expression read the field's value, e.g. reference a
		// becomes "$a"; other operands pass through unchanged.
		return operand instanceof FieldReference?new FieldReference("$" + ((FieldReference)operand).getValue()):operand;
	}

	// compares two operands with $expr, as a plain filter cannot refer to a second field
	public static FilterExpression ofEquality(Expression left, Expression right) {
		ExpressionList expressionList = new ExpressionList();
		expressionList.append(prefixField(left));
		expressionList.append(prefixField(right));
		// Gives { $expr: { $eq: ["$a", "$b"] } }, linked to the same form with $ne.
		FilterExpression c = ofOperator("$expr", ofLogical("$eq", expressionList));
		c.linkNegation(ofOperator("$expr", ofLogical("$ne", expressionList)));
		return c;
	}

	// merges the terms of an $and into one filter, unless a field occurs more than once
	public static Expression simplifyAnd(Expression expression) {
		if (expression instanceof LogicalExpression) {
			LogicalExpression logical = (LogicalExpression)expression;
			if (logical.name.equals("$and")) {
				List andTerms = logical.toList();
				HashSet seenFields = new HashSet();
				Iterator termIterator = andTerms.iterator();

				// Example: terms {a: 1} and {b: 2} merge into {a: 1, b: 2}, while {a: 1} and {a:
				// 2} keep the $and, since merging would drop one condition. Every term is cast to
				// FilterExpression.
				while(termIterator.hasNext()) {
					FilterExpression filter = (FilterExpression)termIterator.next();
					Iterator fieldIterator = ((Map)filter.getValue()).keySet().iterator();

					while(fieldIterator.hasNext()) {
						FieldPath fieldPath = (FieldPath)fieldIterator.next();
						if (seenFields.contains(fieldPath)) {
							return expression;
						}

						seenFields.add(fieldPath);
					}
				}

				return combine(andTerms);
			}
		}

		return expression;
	}

	public Set keySet() {
		return ((Map)this.getValue()).keySet();
	}

	public Set entrySet() {
		return ((Map)this.getValue()).entrySet();
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visitFilter(this);
	}

	static {
		ImmutableMap.Builder b = ImmutableMap.builder();
		// Each pair is entered in both directions, giving six entries; $lt pairs with $gte because
		// "not less than" means "greater or equal".
		Stream.of(new Pair[]{new Pair<>("$eq", "$ne"), new Pair<>("$lt", "$gte"), new Pair<>("$lte", "$gt")}).forEach((p) -> {
			b.put((String) p.getKey(), (String) p.getValue());
			b.put((String) p.getValue(), (String) p.getKey());
		});
		NEGATED_OPERATORS = b.build();
	}
}
