package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.ValueCallback;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;

/**
 * A row of the masking table: a field masking that is applied while the row is active (checked).
 * <p>
 * An import's masking unit is one too (see {@link #create()}): it holds the settings, the rows
 * that mask the import's fields, which are applied to each imported document, and sample documents
 * of the import's source, whose fields its editor offers. Who listens hears of new settings.
 */
public class MaskingItem {

    private final FieldMasking masking;
    private boolean active = true;
    private MaskingSettings settings;
    private List<Document> sample = List.of();
    /**
     * Copy-on-write, so a listener may remove itself while setSettings is telling the listeners.
     */
    private final List<ValueCallback> listeners = new CopyOnWriteArrayList<>();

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
            // The join below then appends nothing, so the cell reads just "no rule".
            text.append("no rule", StyledString.QUALIFIER_STYLER);
        }
        text.append(masking.getConfigs().entrySet().stream().map(e -> e.getKey().getDescription() + ": " + e.getValue())
                .collect(Collectors.joining("; ")));
        return new Label(text);
    }

    public Map<String, Object> toMap() {
        // A copy, so adding "active" and "settings" leaves the masking's map as it is; the
        // masking's keys come first.
        Map<String, Object> map = new LinkedHashMap<>(masking.toMap());
        map.put("active", active);
        if (settings != null) {
            map.put("settings", settings.toList());
        }
        return map;
    }

    public static MaskingItem fromMap(Map<?, ?> map) {
        MaskingItem item = new MaskingItem(FieldMasking.fromMap(map));
        // Only an explicit false deactivates; a missing key reads as active.
        item.active = !Boolean.FALSE.equals(map.get("active"));
        // Anything other than a list leaves the settings null.
        if (map.get("settings") instanceof List) {
            item.settings = new MaskingSettings();
            item.settings.load((List<?>) map.get("settings"));
        }
        return item;
    }

    /** A masking unit that masks no field yet. */
    public static MaskingItem create() {
        return new MaskingItem(new FieldMasking(""));
    }

    /** A unit of the same settings, kept apart from this one. */
    public MaskingItem copy() {
        // The map round trip gives a new masking and new settings; the sample and the listeners
        // are not carried over.
        return fromMap(toMap());
    }

    /** The maskings of the unit's fields; null while none were set. */
    public MaskingSettings getSettings() {
        return settings;
    }

    /** Takes the new maskings and tells the listeners. */
    public void setSettings(MaskingSettings settings) {
        this.settings = settings;
        // Listeners get the value as given, null included.
        listeners.forEach(listener -> listener.onValue(settings));
    }

    /** Forgets the maskings and the sample, as when the unit's source changes. */
    public void reset() {
        settings = null;
        sample = List.of();
    }

    /** Sample documents of the source, as they are before masking. */
    public List<Document> getSample() {
        return sample;
    }

    public void setSample(List<Document> sample) {
        // Kept as an unmodifiable copy; a null element throws NullPointerException.
        this.sample = List.copyOf(sample);
    }

    public void addListener(ValueCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ValueCallback listener) {
        listeners.remove(listener);
    }

    /** The documents masked by the unit's active maskings; they are returned as they are when it has none. */
    public List<Document> mask(List<Document> documents, MaskingListener listener) {
        return mask(documents, settings == null ? List.of() : settings.getFields(), listener);
    }

    static List<Document> mask(List<Document> documents, List<FieldMasking> maskings, MaskingListener listener) {
        // With no maskings the given list itself comes back, not a copy.
        return maskings.isEmpty() ? documents : MaskingRun.mask(documents, null, maskings, listener);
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
