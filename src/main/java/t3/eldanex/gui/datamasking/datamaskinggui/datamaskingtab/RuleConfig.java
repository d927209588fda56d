package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rule a field's values of one type are masked with, its parameter, and whether a value that
 * masking leaves as it was is reported.
 */
public class RuleConfig {

    private final MaskingRule rule;
    private final String parameter;
    private final boolean reportUnmodified;

    public RuleConfig(MaskingRule rule, String parameter, boolean reportUnmodified) {
        this.rule = rule;
        this.parameter = parameter;
        this.reportUnmodified = reportUnmodified;
    }

    /** The rule that masks the values. */
    public MaskingRule apply() {
        return rule;
    }

    public String getParameter() {
        return parameter;
    }

    public boolean reportsUnmodified() {
        return reportUnmodified;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rule", rule.name());
        map.put("parameter", parameter);
        map.put("reportUnmodified", reportUnmodified);
        return map;
    }

    public static RuleConfig fromMap(Map<?, ?> map) {
        // A saved map without reportUnmodified, or with a value other than true, reads as false. A
        // missing or unknown rule name throws from valueOf.
        return new RuleConfig(MaskingRule.valueOf((String) map.get("rule")), (String) map.get("parameter"),
                Boolean.TRUE.equals(map.get("reportUnmodified")));
    }

    @Override
    public String toString() {
        // A null or empty parameter adds nothing, so the label is the rule's description alone.
        return rule.getDescription() + (parameter == null || parameter.isEmpty() ? "" : " (" + parameter + ")");
    }
}
