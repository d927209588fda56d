package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.layout.DrawingArea;
import t3.utils.document.layout.Surface;

/**
 * A grid of characters that grows as it is written to; unwritten cells are blanks.
 */
public class Content implements Surface {
    private final List<StringBuilder> lines = new ArrayList<>();

    /** @return false where the cell lies before the first row or column */
    public boolean setCharAt(int x, int y, Character c) {
        // Negative coordinates are refused instead of throwing.
        if (x < 0 || y < 0) return false;
        while (lines.size() <= y) lines.add(new StringBuilder());
        StringBuilder line = lines.get(y);
        while (line.length() <= x) line.append(' ');
        line.setCharAt(x, c);
        return true;
    }

    @Override
    public DrawingArea createArea(int width, int height) {
        return new Canvas(this, 0, 0, width, height);
    }

    @Override
    public String render() {
        StringBuilder sb = new StringBuilder();
        for (StringBuilder line : lines) {
            if (sb.length() > 0) sb.append('\n');
            // Trailing blanks are dropped and lines are joined by '\n' with no final newline.
            sb.append(line.toString().stripTrailing());
        }
        return sb.toString();
    }
}
