package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The rows of the masking table, in order.
 */
class MaskingModel {

    private final List<MaskingItem> items = new ArrayList<>();

    List<MaskingItem> items() {
        return items;
    }

    /** The field maskings of the active rows, which a run applies. */
    List<FieldMasking> activeMaskings() {
        return items.stream().filter(MaskingItem::isActive).map(MaskingItem::getMasking).collect(Collectors.toList());
    }

    /** Moves the row by the offset (-1 up, 1 down) when there is room. */
    void move(MaskingItem item, int offset) {
        int index = items.indexOf(item);
        int to = index + offset;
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
            if (path.equals(oldPath) || path.startsWith(oldPath + ".")) {
                item.getMasking().setPath(newPath + path.substring(oldPath.length()));
                changed = true;
            }
        }
        return changed;
    }

    List<Map<String, Object>> toList() {
        return items.stream().map(MaskingItem::toMap).collect(Collectors.toList());
    }

    void load(List<?> saved) {
        items.clear();
        for (Object item : saved) {
            items.add(MaskingItem.fromMap((Map<?, ?>) item));
        }
    }
}
