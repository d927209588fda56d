package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import utils.document.FieldType;

/**
 * How one field is masked: its path and, per type of value, the rule for it. It notes whether its
 * path or its rules changed, which the viewer then shows.
 */
public class FieldMasking {

    private String path;
    /**
     * EnumMap iterates in FieldType declaration order, so toMap writes rules in a fixed order and
     * the first entry is predictable.
     */
    private final Map<FieldType, RuleConfig> configs = new EnumMap<>(FieldType.class);
    private boolean pathChanged;
    private boolean rulesChanged;

    public FieldMasking(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Flags the path as changed even when the new path equals the old one.
     */
    public void setPath(String path) {
        this.path = path;
        pathChanged = true;
    }

    public Map<FieldType, RuleConfig> getConfigs() {
        // This is the live map. Changes made through it do not set rulesChanged; use setConfig or
        // clearConfigs.
        return configs;
    }

    /** The rule for values of the type, none when values of that type are not masked. */
    public Optional<RuleConfig> configFor(FieldType type) {
        return Optional.ofNullable(configs.get(type));
    }

    public void setConfig(FieldType type, RuleConfig config) {
        configs.put(type, config);
        rulesChanged = true;
    }

    public void clearConfigs() {
        configs.clear();
        rulesChanged = true;
    }

    /** Whether the path changed since the viewer last showed it. */
    public boolean refreshesTree() {
        return pathChanged;
    }

    /** Whether the rules changed since the viewer last showed them. */
    public boolean refreshesDetail() {
        return rulesChanged;
    }

    /**
     * Call this once the viewer has shown the row; until then both refresh checks keep returning
     * true.
     */
    public void markShown() {
        pathChanged = false;
        rulesChanged = false;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("path", path);
        Map<String, Object> rules = new LinkedHashMap<>();
        configs.forEach((type, config) -> rules.put(type.name(), config.toMap()));
        map.put("rules", rules);
        return map;
    }

    /**
     * Leaves both change flags false, since configs is filled directly. A missing "rules" map
     * throws NullPointerException; an unknown type name throws IllegalArgumentException.
     */
    public static FieldMasking fromMap(Map<?, ?> map) {
        FieldMasking masking = new FieldMasking((String) map.get("path"));
        ((Map<?, ?>) map.get("rules")).forEach(
                (type, config) -> masking.configs.put(FieldType.valueOf((String) type), RuleConfig.fromMap((Map<?, ?>) config)));
        return masking;
    }
}
