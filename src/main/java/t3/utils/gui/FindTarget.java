package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/** What a {@link FindBar} searches in. */
public interface FindTarget {

    /**
     * Sets which of the bar's controls apply: marking all matches and the next/previous buttons.
     */
    void setFindOptions(boolean includeMarkAll, boolean showAdvanceButtons);

    /** Searches for the text; the number of matches. */
    int find(String text, boolean caseSensitive, boolean matchWord);

    void onFindActivated();

    boolean acceptsKey(int keyCode);

    void findNext();

    /**
     * Whether replace() may be used on this target.
     */
    boolean canReplace();

    void findPrevious();

    void replace();

    boolean isFindActive();

    String getSelectionText();

    void fillFindMenu(Menu menu);

    /** The search ended; without keeping the text, the target shows everything again. */
    void onFindEnded(boolean keepText);

    boolean hasFindFocus();

    boolean isTargetDisposed();
}
