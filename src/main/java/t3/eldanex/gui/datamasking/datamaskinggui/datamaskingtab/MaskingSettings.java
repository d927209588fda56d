package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The rows of a masking table, in order: those of a masking tab, or the maskings of an import's
 * fields (the settings of its masking unit, see {@link MaskingItem#getSettings()}).
 */
public class MaskingSettings {

    private final List<MaskingItem> items = new ArrayList<>();

    public List<MaskingItem> items() {
        return items;
    }

    /** The field maskings of the active rows, which a run applies. */
    List<FieldMasking> activeMaskings() {
        // Inactive rows stay in the table and in toList but are not applied.
        return items.stream().filter(MaskingItem::isActive).map(MaskingItem::getMasking).collect(Collectors.toList());
    }

    /** The field maskings that are applied. */
    public List<FieldMasking> getFields() {
        return activeMaskings();
    }

    /** How many fields are masked. */
    public int getMaskedCount() {
        return activeMaskings().size();
    }

    /** Moves the row by the offset (-1 up, 1 down) when there is room. */
    void move(MaskingItem item, int offset) {
        int index = items.indexOf(item);
        int to = index + offset;
        // An item not in the list, or a move past either end, changes nothing; e.g. the first row
        // with offset -1 stays where it is.
        if (index >= 0 && to >= 0 && to < items.size()) {
            items.remove(index);
            items.add(to, item);
        }
    }

    /** A renamed field keeps its maskings, those of the fields inside it too. */
    boolean renamed(String oldPath, String newPath) {
        boolean changed = false;
        for (MaskingItem item : items) {
            String path = item.getMasking().getPath();
            // The dot keeps fields that only share the prefix out: renaming "a" to "b" turns "a.c"
            // into "b.c" but leaves "ab" alone.
            if (path.equals(oldPath) || path.startsWith(oldPath + ".")) {
                item.getMasking().setPath(newPath + path.substring(oldPath.length()));
                changed = true;
            }
        }
        return changed;
    }

    public List<Map<String, Object>> toList() {
        return items.stream().map(MaskingItem::toMap).collect(Collectors.toList());
    }

    public void load(List<?> saved) {
        // Replaces every row. Each saved entry must be a map in the form toMap writes, or the cast
        // throws.
        items.clear();
        for (Object item : saved) {
            items.add(MaskingItem.fromMap((Map<?, ?>) item));
        }
    }
}
