package t3.utils.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Helpers for JFace styled strings.
 */
public final class StyledStrings {

    private StyledStrings() {
    }

    /**
     * The text with its first placeholder replaced by the value, which keeps its styles.
     */
    public static StyledString replace(String text, String placeholder, StyledString value) {
        // Only the first occurrence is replaced.
        int at = text.indexOf(placeholder);
        if (at < 0) {
            // Without the placeholder the value is dropped and the text returned unstyled.
            return new StyledString(text);
        }
        StyledString result = new StyledString(text.substring(0, at));
        // A null value just removes the placeholder, e.g. "Size: {0}" becomes "Size: ".
        result.append(value == null ? new StyledString() : value);
        return result.append(text.substring(at + placeholder.length()));
    }

    /**
     * The text cut to at most maxLength characters, keeping the styles of the part kept; with
     * ellipsis, a cut text ends in "...".
     */
    public static StyledString truncate(StyledString text, int maxLength, boolean ellipsis) {
        // Short enough: the same instance comes back, with no ellipsis.
        if (text.length() <= maxLength) {
            return text;
        }
        StyledString result = new StyledString(text.getString().substring(0, maxLength));
        for (StyleRange range : text.getStyleRanges()) {
            // Ranges starting at or after the cut are dropped; one crossing it is shortened, e.g.
            // start 8, length 5, maxLength 10 keeps 2.
            if (range.start < maxLength) {
                int length = Math.min(range.length, maxLength - range.start);
                result.setStyle(range.start, length, new StyledString.Styler() {
                    @Override
                    public void applyStyles(TextStyle style) {
                        style.foreground = range.foreground;
                        style.background = range.background;
                        style.font = range.font;
                        style.underline = range.underline;
                        style.strikeout = range.strikeout;
                    }
                });
            }
        }
        // Appended after the cut, so the result is maxLength + 3 characters long.
        return ellipsis ? result.append("...") : result;
    }
}
