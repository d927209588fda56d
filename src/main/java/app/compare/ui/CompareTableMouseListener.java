/*
 * Adds a compare field through the dialog when a double click in the compare table lands on no
 * row.
 */
package app.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A double click below the compare field rows adds a row.
 */
class CompareTableMouseListener extends MouseAdapter
{
    final ComparisonConfigDialog dialog;

    CompareTableMouseListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        // getItem returns null for a point outside every row, so a double click on an existing row
        // adds nothing.
        if (dialog.compareTable.getItem(new Point(e.x, e.y)) == null)
        {
            dialog.addCompareField();
        }
    }
}
