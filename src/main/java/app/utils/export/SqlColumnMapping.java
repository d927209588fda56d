/*
 * Maps one document field to a named SQL column type. The node constructor reads field type counts
 * from the node's local MongoAppController, takes the most frequent type and asks SqlType for its
 * recommended column type, using JSON when no counts exist. toMap and fromMap round-trip the name
 * and the type's enum constant name.
 */
package app.utils.export;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import app.veltavio.tosql.SqlType;
import app.utils.MapSerializable;
import utils.document.DocumentNode;
import t3.utils.schema.MongoAppController;

public class SqlColumnMapping implements MapSerializable {

    public String name;
    public SqlType type;

    public SqlColumnMapping(DocumentNode root) {
        Preconditions.checkNotNull(root);
        // A null path becomes an empty column name.
        this.name = Strings.nullToEmpty(root.getPath());
        type = getMostFrequentType(root).map(entry ->
                SqlType.getRecommendedSqlTypeForFieldType(entry.getKey())).orElse(SqlType.JSON);
    }

    public SqlColumnMapping(String name, SqlType sqlType) {
        this.name = name;
        this.type = sqlType;
    }

    public SqlColumnMapping() {
    }

    /**
     * Example: counts string 3 and int 1 give string 0.75 then int 0.25, largest first. With no
     * counts the list is empty, so the zero total is never used as a divisor.
     */
    public static List<Map.Entry<MongoAppController.FieldType, Double>> getWeightedTypes(DocumentNode root) {
        List<Map.Entry<MongoAppController.FieldType, Long>> prioritizedTypes = getPrioritizedTypes(root);
        long total = prioritizedTypes.stream().mapToLong(entry -> entry.getValue()).sum();
        List<Map.Entry<MongoAppController.FieldType, Double>> weightedTypes = prioritizedTypes.stream()
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().doubleValue() / total))
                .collect(Collectors.toList());
        return weightedTypes;
    }

    private static List<Map.Entry<MongoAppController.FieldType, Long>> getPrioritizedTypes(DocumentNode root) {
        // Sorts by count, largest first; a node without a local MongoAppController yields an empty
        // list.
        return root.findLocal(MongoAppController.class).map(controller -> controller.fieldTypeCounts.entrySet().stream().sorted(((a, b) ->
                Long.compare(b.getValue(), a.getValue()))).collect(Collectors.toList()))
                .orElseGet(() -> new ArrayList<>());
    }

    private static Optional<Map.Entry<MongoAppController.FieldType, Long>> getMostFrequentType(DocumentNode root) {
        return getPrioritizedTypes(root).stream().findFirst();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlColumnMapping that = (SqlColumnMapping) o;
        return Objects.equals(name, that.name) &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    public Map toMap() {
        Map result = new HashMap<>();
        result.put("name", name);
        result.put("type", type.name());
        return result;
    }

    public static SqlColumnMapping fromMap(Map map) {
        String name = (String) map.get("name");
        // valueOf throws for a missing or unknown type name, so a bad map fails here rather than
        // getting a default type.
        SqlType type = SqlType.valueOf((String) map.get("type"));
        return new SqlColumnMapping(name, type);
    }
}
