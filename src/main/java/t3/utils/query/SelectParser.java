/*
 * Translates a SELECT in one pass over its parse tree. The clauses are first read into terms, and
 * the selected columns are sorted into plain fields, aggregates and *. The result is then either a
 * find (one table, no grouping) or an aggregation pipeline. Field names pass through a stripper
 * that removes the main table's alias or name prefix, so the main table's columns read as
 * top-level fields. Joined tables keep their alias prefix, which matches where $lookup puts their
 * documents. A statement of an unsupported shape raises SqlException at the offending part.
 */
package t3.utils.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.mongo.query.parser.OrderingTermContext;
import t3.utils.mongo.query.parser.SelectStatementContext;
import t3.utils.mongo.query.parser.SqlParser;

/**
 * Translates one SQL SELECT into a MongoDB query: a find where that is enough, an aggregation for
 * joins (as $lookup), GROUP BY and aggregate functions. Columns may carry the table name or alias
 * as prefix; joined tables' columns live under their alias.
 */
public final class SelectParser {
    private final String sql;

    private SelectParser(String sql) {
        this.sql = sql;
    }

    public static SqlTranslation parse(String sql) {
        return new SelectParser(sql).translate();
    }

    @SuppressWarnings("unchecked")
    private SqlTranslation translate() {
        SelectStatementContext statement = new SqlParser(sql).parseSelect();
        // The first entry is the main table; the later entries are the joined tables, which lookup
        // handles.
        List<JoinSpec> tables = (List<JoinSpec>) new FromClauseBuilder(sql).visit(statement.fromClause());
        JoinSpec main = tables.get(0);
        // Only the main table's prefix is stripped. With FROM orders o, both o.qty and orders.qty
        // become qty, while c.name stays c.name.
        UnaryOperator<String> names = name -> stripQualifier(main, name);

        Expression columns = new ResultBuilder(sql).visitExprList(statement.exprList());
        FilterExpression where = statement.whereExpression() == null ? null : condition(statement.whereExpression());
        List<Expression> groupBy = new ArrayList<>();
        for (ParserRuleContext group : statement.groupByExpressions()) {
            Expression key = (Expression) new SqlExpressionVisitor(sql).visit(group);
            // group reads only field names from its keys, so any other expression is refused here.
            if (!Expression.isFieldReference(key)) throw new SqlException(sql, group, "GROUP BY takes field names");
            groupBy.add(key);
        }
        FilterExpression having = statement.havingExpression() == null ? null : condition(statement.havingExpression());
        Document sort = null;
        for (OrderingTermContext term : statement.orderingTerms()) {
            Expression key = (Expression) new SqlExpressionVisitor(sql).visit(term.expression());
            // Aggregate columns pass this check as well as plain fields; group names each
            // aggregate's output field after its SQL text.
            if (!Expression.isDataReference(key)) throw new SqlException(sql, term, "ORDER BY takes field names");
            if (sort == null) sort = new Document();
            // Sort keys keep their written order, with -1 for DESC and 1 otherwise.
            sort.append(names.apply(FilterExpression.toDataReference(key).getPath()), term.isDescending() ? -1 : 1);
        }
        // Zero stands for no limit and no skip; the pipeline then gets no $skip or $limit stage.
        int skip = 0, limit = 0;
        if (statement.limitClause() != null) {
            Pair<Long, Long> limits = new LimitOffsetBuilder(sql).parseLimitOffset(statement.limitClause());
            limit = limits.getFirst() == null ? 0 : limits.getFirst().intValue();
            skip = limits.getSecond() == null ? 0 : limits.getSecond().intValue();
        }

        List<ColumnExpression> aggregates = new ArrayList<>();
        List<FieldReference> fields = new ArrayList<>();
        // A columns term that is not a list stands for all fields, and a * inside the list has the
        // same effect.
        boolean all = !(columns instanceof ExpressionList);
        if (!all) {
            for (Expression column : (ExpressionList) columns) {
                if (column instanceof ItemHelper) all = true;
                else if (column instanceof ColumnExpression) aggregates.add((ColumnExpression) column);
                else if (column instanceof FieldReference) fields.add((FieldReference) column);
                else throw new SqlException(sql, statement.exprList(), "only fields and aggregate functions can be selected, not " + column);
            }
        }
        // Grouping is needed for GROUP BY and also for aggregates written without it; the latter
        // then form a single group over all documents.
        boolean grouped = !groupBy.isEmpty() || !aggregates.isEmpty();
        // With no WHERE the filter is an empty document, which matches everything in a find and is
        // left out of the pipeline.
        Document filter = where == null ? new Document() : (Document) FilterExpression.simplifyAnd(where).toBson(names);

        if (tables.size() == 1 && !grouped) {
            // When * is selected, the projection is null, so whole documents are returned even if
            // fields are also named.
            Document projection = all || fields.isEmpty() ? null : projection(fields, names);
            return new SqlTranslation(main.getName(), filter, projection, sort, skip, limit);
        }

        List<Document> pipeline = new ArrayList<>();
        // Each join adds its $lookup and $unwind before $match, so WHERE can test joined fields
        // under their alias prefix.
        for (JoinSpec join : tables.subList(1, tables.size())) lookup(statement.fromClause(), join, names, pipeline);
        if (!filter.isEmpty()) pipeline.add(new Document("$match", filter));
        if (grouped) {
            group(statement, groupBy, fields, aggregates, names, pipeline);
            // HAVING runs after $group and its $project, so it sees the group keys and the
            // aggregate output fields by name.
            if (having != null) pipeline.add(new Document("$match", FilterExpression.simplifyAnd(having).toBson(names)));
        } else if (!all && !fields.isEmpty()) {
            // Without grouping, the fields are projected here; with grouping, group's own $project
            // shapes the output.
            pipeline.add(new Document("$project", projection(fields, names)));
        }
        // Sort, skip and limit come last and in that order, so paging applies to the sorted,
        // grouped result.
        if (sort != null) pipeline.add(new Document("$sort", sort));
        if (skip > 0) pipeline.add(new Document("$skip", skip));
        if (limit > 0) pipeline.add(new Document("$limit", limit));
        return new SqlTranslation(main.getName(), pipeline);
    }

    private FilterExpression condition(ParserRuleContext ctx) {
        Expression e = (Expression) new SqlExpressionVisitor(sql).visit(ctx);
        // A bare value such as WHERE 1 is refused, because only filter terms can become a $match.
        if (!(e instanceof FilterExpression)) throw new SqlException(sql, ctx, "a condition is required, not the value " + e);
        return (FilterExpression) e;
    }

    /**
     * Tries the alias first and then the table name, removing only the first matching prefix and
     * its dot.
     */
    private static String stripQualifier(JoinSpec table, String name) {
        for (String prefix : new String[] {table.getQualifier(), table.getName()}) {
            if (name.startsWith(prefix + ".")) return name.substring(prefix.length() + 1);
        }
        return name;
    }

    /** Selected fields only; _id stays out unless it is selected. */
    private static Document projection(List<FieldReference> fields, UnaryOperator<String> names) {
        Document projection = new Document();
        for (FieldReference field : fields) projection.append(names.apply(field.getFieldName()), 1);
        // MongoDB includes _id unless told otherwise, so it is excluded when not named. SELECT a,
        // b gives {a: 1, b: 1, _id: 0}.
        if (!projection.containsKey("_id")) projection.append("_id", 0);
        return projection;
    }

    /** An equality join becomes $lookup by the two fields and $unwind of the joined documents. */
    private void lookup(ParserRuleContext ctx, JoinSpec join, UnaryOperator<String> names, List<Document> pipeline) {
        if (join.getType() == JoinType.CROSS) throw new SqlException(sql, ctx, "CROSS JOIN is not supported");
        if (join.getCondition() == null) throw new SqlException(sql, ctx, join.getType() + " JOIN needs an ON condition");
        // Only an ON condition that translates to {$expr: {$eq: [x, y]}} passes the check below.
        Object expr = ((Document) join.getCondition().toBson()).get("$expr");
        Object operands = expr instanceof Document ? ((Document) expr).get("$eq") : null;
        if (!(operands instanceof List) || ((List<?>) operands).size() != 2) {
            throw new SqlException(sql, ctx, "JOIN condition must be an equality of two fields");
        }
        // The operands are taken as "$"-prefixed field strings, and their first character is
        // dropped.
        String left = ((List<?>) operands).get(0).toString().substring(1);
        String right = ((List<?>) operands).get(1).toString().substring(1);
        String prefix = join.getQualifier() + ".";
        // The side carrying the joined table's prefix is the foreign field, and right is checked
        // first. With alias c, ON o.cid = c.id gives foreign c.id and local o.cid.
        String foreign = right.startsWith(prefix) ? right : left.startsWith(prefix) ? left : null;
        if (foreign == null) throw new SqlException(sql, ctx, "JOIN condition must compare a field of " + join.getQualifier());
        // A reference comparison is enough here, because foreign is one of the two strings just
        // chosen.
        String local = foreign == right ? left : right;
        // The local field loses the main table's prefix and the foreign field loses the join's
        // prefix. The matches go into an array named after the join's qualifier.
        pipeline.add(new Document("$lookup", new Document("from", join.getName()).append("localField", names.apply(local))
                .append("foreignField", foreign.substring(prefix.length())).append("as", join.getQualifier())));
        // $unwind makes one document per match. For LEFT, documents without a match are kept
        // instead of dropped.
        pipeline.add(new Document("$unwind", new Document("path", "$" + join.getQualifier())
                .append("preserveNullAndEmptyArrays", join.getType() == JoinType.LEFT)));
    }

    /** $group by the keys with one accumulator per aggregate, then the keys moved back to top level. */
    private void group(SelectStatementContext statement, List<Expression> groupBy, List<FieldReference> fields,
            List<ColumnExpression> aggregates, UnaryOperator<String> names, List<Document> pipeline) {
        List<String> keys = new ArrayList<>();
        for (Expression key : groupBy) keys.add(names.apply(((FieldReference) key).getFieldName()));
        for (FieldReference field : fields) {
            // Each plain selected field must be a group key; the comparison is made after prefix
            // stripping.
            if (!keys.contains(names.apply(field.getFieldName()))) {
                throw new SqlException(sql, statement.exprList(), field + " must be aggregated or appear in GROUP BY");
            }
        }
        // Without keys, _id is null, which puts every document into one group.
        Document id = null;
        Document project = new Document("_id", 0);
        if (!keys.isEmpty()) {
            id = new Document();
            for (String key : keys) {
                // Dots in key names are replaced by underscores inside _id: address.city is
                // grouped as address_city and projected back as address.city.
                id.append(key.replace('.', '_'), "$" + key);
                project.append(key, "$_id." + key.replace('.', '_'));
            }
        }
        Document group = new Document("_id", id);
        for (ColumnExpression aggregate : aggregates) {
            // Each accumulator's output field is named by the aggregate's SQL text, such as
            // COUNT(*) or SUM(qty), and $project keeps it.
            group.append(aggregate.toString(), aggregate.toDocument());
            project.append(aggregate.toString(), 1);
        }
        pipeline.add(new Document("$group", group));
        pipeline.add(new Document("$project", project));
    }
}
