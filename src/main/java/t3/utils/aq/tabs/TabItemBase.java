package t3.utils.aq.tabs;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * A tab item whose title is styled text (parts may be bold or italic) and that keeps its image
 * apart from what SWT shows, so that both can be copied onto another item.
 */
public class TabItemBase extends CTabItem {

    private StyledString styledText = new StyledString();
    private StyleRange[] styleRanges = new StyleRange[0];
    private Image tabImage;

    public TabItemBase(CTabFolder parent, int style, int index) {
        super(parent, style, index);
    }

    @Override
    protected void checkSubclass() {
        // extending is allowed
    }

    public StyledString getStyledText() {
        return styledText;
    }

    public void setStyledText(StyledString text) {
        // Null becomes an empty title.
        styledText = text == null ? new StyledString() : text;
        // SWT shows only the plain string; the ranges are kept so the font can be chosen from
        // them.
        super.setText(styledText.getString());
        styleRanges = styledText.getStyleRanges();
        applyFont();
    }

    public StyleRange[] getStyleRanges() {
        return styleRanges;
    }

    /** Sets the styles of the title; a range with a font gives the title that font. */
    public void setStyleRanges(StyleRange[] ranges) {
        // Null clears all styles.
        styleRanges = ranges == null ? new StyleRange[0] : ranges;
        applyFont();
    }

    private void applyFont() {
        Font font = null;
        // The last range with a live font wins. With none, setFont(null) returns the item to the
        // folder's font.
        for (StyleRange range : styleRanges) {
            if (range.font != null && !range.font.isDisposed()) {
                font = range.font;
            }
        }
        setFont(font);
    }

    public Image getTabImage() {
        return tabImage;
    }

    public void setTabImage(Image image) {
        // The image is kept in this field as well, so that copying an item reads it from here.
        tabImage = image;
        super.setImage(image);
    }

    /** Brings this tab to front in its folder. */
    public void select() {
        getParent().setSelection(this);
    }
}
