package app.utils;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A list of rows in a tree with columns: the main column shows each row's primary text above its
 * secondary text (rows are {@link Row}s, their input an array); subclasses add columns and choose
 * the colours and font.
 */
public class TreePanel extends Composite {

    /** A row of the panel. */
    public interface Row {
        String getPrimaryText();

        String getSecondaryText();
    }

    protected final TreeViewer treeViewer;
    protected final TreeColumnLayout columnLayout = new TreeColumnLayout();
    protected final TreeViewerColumn mainColumn;
    /** Space between the two lines of a row. */
    protected int paddingSmall = 2;
    /** Space left of the texts. */
    protected int paddingMedium = 4;
    /** Space above and below the texts. */
    protected int paddingLarge = 6;

    public TreePanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(columnLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // Input that is not an array shows no rows. The rows are flat and never have
                // children.
                return input instanceof Object[] rows ? rows : new Object[0];
            }

            @Override
            public Object[] getChildren(Object element) {
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return false;
            }
        });
        mainColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        mainColumn.setLabelProvider(new OwnerDrawLabelProvider() {
            @Override
            protected void measure(Event event, Object element) {
                // Two text lines plus the gap between them and padding above and below. For
                // example, a 15-pixel font gives 2*15 + 2 + 2*6 = 44.
                event.height = 2 * event.gc.getFontMetrics().getHeight() + paddingSmall + 2 * paddingLarge;
            }

            @Override
            protected void paint(Event event, Object element) {
                paintRow(event, element);
            }
        });
        // Without this, measure and paint above are never called. It hooks the tree's owner-draw
        // events.
        OwnerDrawLabelProvider.setUpOwnerDraw(treeViewer);
        // subclasses may add their columns after the rows: the rows are shown again once they are built
        getDisplay().asyncExec(() -> {
            // The panel may be disposed before the queued refresh runs.
            if (!treeViewer.getControl().isDisposed()) {
                treeViewer.refresh();
            }
        });
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    private void paintRow(Event event, Object element) {
        // Elements that are not Rows are left blank.
        if (!(element instanceof Row row)) {
            return;
        }
        // The gc's foreground and font are restored at the end, so drawing after this row does not
        // inherit its colour or font.
        Color foreground = event.gc.getForeground();
        Font font = event.gc.getFont();
        int x = event.x + paddingMedium;
        int y = event.y + paddingLarge;
        Color primary = getPrimaryForeground(element);
        event.gc.setForeground(primary != null ? primary : foreground);
        event.gc.drawText(row.getPrimaryText(), x, y, true);
        // The second line starts one font height plus paddingSmall below the first. That height is
        // measured with the primary font, before any label font is set.
        y += event.gc.getFontMetrics().getHeight() + paddingSmall;
        Color secondary = getSecondaryForeground(element);
        Font labelFont = getLabelFont(element);
        event.gc.setForeground(secondary != null ? secondary : foreground);
        // The label font applies to the secondary text only.
        if (labelFont != null) {
            event.gc.setFont(labelFont);
        }
        event.gc.drawText(row.getSecondaryText(), x, y, true);
        event.gc.setForeground(foreground);
        event.gc.setFont(font);
    }

    /** The colour of a row's primary text; null for the tree's own. */
    protected Color getPrimaryForeground(Object element) {
        return null;
    }

    /** The colour of a row's secondary text; null for the tree's own. */
    protected Color getSecondaryForeground(Object element) {
        return null;
    }

    /** The font of a row's secondary text; null for the tree's own. */
    protected Font getLabelFont(Object element) {
        return null;
    }
}
