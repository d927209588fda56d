package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

/**
 * A row of the masking table: a field masking that is applied while the row is active (checked).
 */
public class MaskingItem {

    private final FieldMasking masking;
    private boolean active = true;

    public MaskingItem(FieldMasking masking) {
        this.masking = masking;
    }

    public FieldMasking getMasking() {
        return masking;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The field's path. */
    public Label nameLabel() {
        return new Label(new StyledString(masking.getPath()));
    }

    /** The rule of each type, e.g. "String: Replace characters with * (4)". */
    public Label valueLabel() {
        StyledString text = new StyledString();
        if (masking.getConfigs().isEmpty()) {
            text.append("no rule", StyledString.QUALIFIER_STYLER);
        }
        text.append(masking.getConfigs().entrySet().stream().map(e -> e.getKey().getDescription() + ": " + e.getValue())
                .collect(Collectors.joining("; ")));
        return new Label(text);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(masking.toMap());
        map.put("active", active);
        return map;
    }

    public static MaskingItem fromMap(Map<?, ?> map) {
        MaskingItem item = new MaskingItem(FieldMasking.fromMap(map));
        item.active = !Boolean.FALSE.equals(map.get("active"));
        return item;
    }

    /** The text of a cell. */
    public static final class Label {
        private final StyledString text;

        Label(StyledString text) {
            this.text = text;
        }

        public StyledString toStyledString() {
            return text;
        }
    }
}
