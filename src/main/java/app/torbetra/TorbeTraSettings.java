/*
 * Converts ComparisonOptions to and from a map of plain values (strings, booleans, numbers, and
 * lists of maps) so a comparison's setup can be stored and rebuilt later. toSettings writes each
 * option under a fixed key, and fromSettings reads the same keys back. The private collection and
 * fields overloads handle the nested parts in both directions, so the keys and value shapes on the
 * writing and reading sides must stay in step.
 */
package app.torbetra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.ComparisonOptions;
import t3.compare.model.FieldEntry;
import t3.compare.model.FieldEntryList;
import t3.compare.model.FieldPathType;
import t3.utils.state.SettingsMap;

/**
 * The saved form of a comparison's options (collections, match, compare and ignored fields, batch
 * size, null and number options), kept in the state of the comparison's tab.
 */
public class TorbeTraSettings {
    private final ComparisonOptions options;

    public TorbeTraSettings(ComparisonOptions options) {
        this.options = options;
    }

    public ComparisonOptions getOptions() {
        return options;
    }

    /** The options as plain values, in settings of type "TorbeTraConfigTab". */
    public SettingsMap toSettings() {
        SettingsMap saved = new TorbeTraConfigTabItem(this);
        saved.put("source", collection(options.getSourceSettings()));
        saved.put("target", collection(options.getTargetSettings()));
        saved.put("matchOnId", options.isMatchOnId());
        saved.put("matchFields", fields(options.getMatchFields()));
        // The scope is stored by its constant name because fromSettings rebuilds it with valueOf,
        // which throws IllegalArgumentException for a name that no longer exists.
        saved.put("compareScope", options.getCompareScope().name());
        saved.put("compareFields", fields(options.getCompareFields()));
        saved.put("ignoredFields", fields(options.getIgnoredFields()));
        saved.put("nullAsMissing", options.isNullAsMissing());
        saved.put("batchSize", options.getBatchSize());
        saved.put("numbersEqual", options.isNumbersEqual());
        saved.put("fuzzyDoubles", options.isFuzzyDoubles());
        return saved;
    }

    /** The options the saved values (as {@link #toSettings()} gives them) describe. */
    public static TorbeTraSettings fromSettings(Map<?, ?> saved) {
        // The booleans read as false when their key is missing. The source, target, compareScope
        // and field lists must be present, or the casts and lookups throw.
        ComparisonOptions options = new ComparisonOptions(collection((Map<?, ?>) saved.get("source")),
                collection((Map<?, ?>) saved.get("target")), Boolean.TRUE.equals(saved.get("matchOnId")),
                fields(saved.get("matchFields")), CompareScope.valueOf((String) saved.get("compareScope")),
                fields(saved.get("compareFields")), fields(saved.get("ignoredFields")));
        options.setNullAsMissing(Boolean.TRUE.equals(saved.get("nullAsMissing")));
        // It is read as any Number, so an int, long or double that a stored copy was turned into
        // still works. A missing value throws NullPointerException.
        options.setBatchSize(((Number) saved.get("batchSize")).intValue());
        options.setNumbersEqual(Boolean.TRUE.equals(saved.get("numbersEqual")));
        options.setFuzzyDoubles(Boolean.TRUE.equals(saved.get("fuzzyDoubles")));
        return new TorbeTraSettings(options);
    }

    private static Map<String, Object> collection(CollectionSettings settings) {
        // Map.of rejects null values, so each of these five values must be non-null here. The
        // connection id is kept as text and parsed back with UUID.fromString.
        return Map.of("connectionId", settings.getConnectionId().toString(), "database", settings.getDatabaseName(),
                "collection", settings.getCollectionName(), "filter", settings.getFilter(), "projection",
                settings.getProjection());
    }

    private static CollectionSettings collection(Map<?, ?> saved) {
        return new CollectionSettings(UUID.fromString((String) saved.get("connectionId")), (String) saved.get("database"),
                (String) saved.get("collection"), (String) saved.get("filter"), (String) saved.get("projection"));
    }

    private static List<Map<String, String>> fields(FieldEntryList fields) {
        List<Map<String, String>> saved = new ArrayList<>();
        // Each field becomes a name/type pair, with the type stored by its constant name and the
        // list order kept.
        fields.forEach(f -> saved.add(Map.of("name", f.fieldName, "type", f.pathType.name())));
        return saved;
    }

    private static FieldEntryList fields(Object saved) {
        // Entries are added in saved order, so match and compare fields come back in the sequence
        // they were written.
        FieldEntryList fields = new FieldEntryList();
        ((List<?>) saved).forEach(f -> fields.addField(new FieldEntry((String) ((Map<?, ?>) f).get("name"),
                FieldPathType.valueOf((String) ((Map<?, ?>) f).get("type")))));
        return fields;
    }
}
