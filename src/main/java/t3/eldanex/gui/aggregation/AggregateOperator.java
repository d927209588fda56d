package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.version.Version;

/**
 * The stages an aggregation pipeline can have, with the server release that brought each in and
 * the templates a new stage of it starts from. A template is written "name|release|code"; name
 * and release may be left out, and "{db}" and "{coll}" in the code stand for the database and
 * collection of the editor.
 */
public enum AggregateOperator {
    /**
     * Templates without a pipe use the operator's own release, here 3.4, and show as "Default".
     */
    ADD_FIELDS("$addFields", "3.4", "{\n  newField: \"$field\"\n}"),
    BUCKET("$bucket", "3.4", "{\n  groupBy: \"$field\",\n  boundaries: [0, 100],\n  default: \"other\",\n  output: { count: { $sum: 1 } }\n}"),
    BUCKET_AUTO("$bucketAuto", "3.4", "{\n  groupBy: \"$field\",\n  buckets: 5\n}"),
    COUNT("$count", "3.4", "\"count\""),
    FACET("$facet", "3.4", "{\n  facetName: [ { $match: {} } ]\n}"),
    GEO_NEAR("$geoNear", "2.4", "{\n  near: { type: \"Point\", coordinates: [0, 0] },\n  distanceField: \"distance\",\n  spherical: true\n}"),
    GRAPH_LOOKUP("$graphLookup", "3.4", "{\n  from: \"{coll}\",\n  startWith: \"$field\",\n  connectFromField: \"field\",\n"
            + "  connectToField: \"_id\",\n  as: \"hierarchy\"\n}"),
    GROUP("$group", "2.2", "{\n  _id: \"$field\",\n  count: { $sum: 1 }\n}"),
    LIMIT("$limit", "2.2", "10"),
    /**
     * The empty middle part ("||") means the first template needs only the operator's 3.2; the
     * second needs 3.6.
     */
    LOOKUP("$lookup", "3.2", "Equality match||{\n  from: \"{coll}\",\n  localField: \"field\",\n  foreignField: \"field\",\n  as: \"joined\"\n}",
            "Pipeline|3.6|{\n  from: \"{coll}\",\n  let: { value: \"$field\" },\n"
            + "  pipeline: [ { $match: { $expr: { $eq: [\"$field\", \"$$value\"] } } } ],\n  as: \"joined\"\n}"),
    MATCH("$match", "2.2", "Empty||{\n  \n}", "Field equals a value||{\n  field: \"value\"\n}",
            "Expression|3.6|{\n  $expr: { $gt: [\"$field\", \"$otherField\"] }\n}"),
    MERGE("$merge", "4.2", "{\n  into: \"{coll}_merged\",\n  whenMatched: \"merge\",\n  whenNotMatched: \"insert\"\n}"),
    OUT("$out", "2.6", "Collection||\"{coll}_out\"", "Another database|4.4|{\n  db: \"{db}\",\n  coll: \"{coll}_out\"\n}"),
    PROJECT("$project", "2.2", "{\n  field: 1\n}"),
    REDACT("$redact", "2.6", "{\n  $cond: { if: { $eq: [\"$level\", 1] }, then: \"$$DESCEND\", else: \"$$PRUNE\" }\n}"),
    REPLACE_ROOT("$replaceRoot", "3.4", "{\n  newRoot: \"$field\"\n}"),
    REPLACE_WITH("$replaceWith", "4.2", "\"$field\""),
    SAMPLE("$sample", "3.2", "{\n  size: 10\n}"),
    SET("$set", "4.2", "{\n  field: \"value\"\n}"),
    SKIP("$skip", "2.2", "10"),
    SORT("$sort", "2.2", "{\n  field: 1\n}"),
    SORT_BY_COUNT("$sortByCount", "3.4", "\"$field\""),
    UNION_WITH("$unionWith", "4.4", "{\n  coll: \"{coll}\",\n  pipeline: []\n}"),
    UNSET("$unset", "4.2", "\"field\""),
    UNWIND("$unwind", "2.2", "Path||\"$field\"", "With options|3.2|{\n  path: \"$field\",\n  preserveNullAndEmptyArrays: true\n}");

    private final String operatorName;
    private final Version since;
    private final String[] templates;

    /**
     * Parsed once; every template with an empty release part uses it.
     */
    AggregateOperator(String operatorName, String since, String... templates) {
        this.operatorName = operatorName;
        this.since = Version.parse(since);
        this.templates = templates;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /** Where the caret goes in the first template: at the start of its first inner line. */
    public int getCursorPosition() {
        // Each constant gives at least one template, so templates[0] exists.
        String code = parts(templates[0])[2];
        int line = code.indexOf("\n  ");
        // "\n  " is 3 characters. For "{\n  newField..." it is found at 1, so the caret goes to 4,
        // on "newField". "10" has no inner line, so the caret goes to 0.
        return line < 0 ? 0 : line + 3;
    }

    /** Whether the text is one of the operator's templates, as written. */
    public boolean isTemplateDescription(String specification) {
        for (String template : templates) {
            // Compared with the raw code, placeholders such as {coll} included.
            if (parts(template)[2].equals(specification)) {
                return true;
            }
        }
        return false;
    }

    /** The templates the server release has (all of them when it is not known), filled in for the collection. */
    public List<OperatorTemplate> getOperatorSpecificationTemplates(Version version, String databaseName, String collectionName) {
        List<OperatorTemplate> result = new ArrayList<>();
        for (String template : templates) {
            String[] parts = parts(template);
            // A template's own release overrides the operator's. $out's "Another database" needs
            // 4.4, though $out needs only 2.6.
            if (supports(version, parts[1].isEmpty() ? since : Version.parse(parts[1]))) {
                result.add(new OperatorTemplate(parts[0].isEmpty() ? "Default" : parts[0],
                        parts[2].replace("{db}", String.valueOf(databaseName)).replace("{coll}", String.valueOf(collectionName))));
            }
        }
        return result;
    }

    /** The operators the server release supports; all of them when the release is not known. */
    public static List<AggregateOperator> getCompatibleOperators(Version version, String databaseName, String collectionName) {
        List<AggregateOperator> result = new ArrayList<>();
        for (AggregateOperator operator : values()) {
            if (supports(version, operator.since)) {
                result.add(operator);
            }
        }
        return result;
    }

    /** The operator of that name, {@code null} for none. */
    public static AggregateOperator fromOperatorName(String name) {
        for (AggregateOperator operator : values()) {
            // Exact, case-sensitive match on the name including its "$".
            if (operator.operatorName.equals(name)) {
                return operator;
            }
        }
        return null;
    }

    private static boolean supports(Version version, Version since) {
        // A null version or 0.0.0 counts as unknown, and an unknown release allows everything.
        return version == null || version.equals(Version.of(0, 0, 0)) || version.isAtLeast(since);
    }

    private static String[] parts(String template) {
        // A limit of 3 keeps any later pipes inside the code. "Path||\"$field\"" gives "Path", ""
        // and "\"$field\"". A string that does not split into 3 parts is all code, with no name or
        // release.
        String[] parts = template.split("\\|", 3);
        return parts.length == 3 ? parts : new String[] { "", "", template };
    }
}
