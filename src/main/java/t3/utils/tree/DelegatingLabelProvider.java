/*
 * Wraps a ColumnLabelProvider so it can also serve as a JFace IStyledLabelProvider. Styled text is
 * built from the wrapped provider's plain text. Every other label, color, font, listener, tooltip
 * and dispose call is forwarded unchanged to the wrapped provider.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class DelegatingLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

    /**
     * All calls go to this provider; disposing the wrapper disposes it as well.
     */
    private final ColumnLabelProvider delegate;

    public DelegatingLabelProvider(ColumnLabelProvider p)
    {
        delegate = p;
    }

    public StyledString getStyledText(Object element)
    {
        // The text carries no styling, and null text from the delegate becomes an empty
        // StyledString instead of a failure.
        return new StyledString().append(Strings.nullToEmpty(delegate.getText(element)));
    }

    public Image getImage(Object element)
    {
        return delegate.getImage(element);
    }

    public void addListener(ILabelProviderListener listener)
    {
        delegate.addListener(listener);
    }

    public void dispose()
    {
        delegate.dispose();
    }

    public boolean isLabelProperty(Object element, String property)
    {
        return delegate.isLabelProperty(element, property);
    }

    public void removeListener(ILabelProviderListener listener)
    {
        delegate.removeListener(listener);
    }

    /**
     * Cell updates are left to the delegate's own update logic, so the styled text above is only
     * used by callers that ask for it through IStyledLabelProvider.
     */
    public void update(ViewerCell cell)
    {
        delegate.update(cell);
    }

    public Font getFont(Object element)
    {
        return delegate.getFont(element);
    }

    public Color getBackground(Object element)
    {
        return delegate.getBackground(element);
    }

    public Color getForeground(Object element)
    {
        return delegate.getForeground(element);
    }

    public String getText(Object element)
    {
        return delegate.getText(element);
    }

    public Image getToolTipImage(Object object)
    {
        return delegate.getToolTipImage(object);
    }

    public String getToolTipText(Object object)
    {
        return delegate.getToolTipText(object);
    }

    public Color getToolTipBackgroundColor(Object object)
    {
        return delegate.getToolTipBackgroundColor(object);
    }

    public Color getToolTipForegroundColor(Object object)
    {
        return delegate.getToolTipForegroundColor(object);
    }

    public Font getToolTipFont(Object object)
    {
        return delegate.getToolTipFont(object);
    }

    public Point getToolTipShift(Object object)
    {
        return delegate.getToolTipShift(object);
    }

    public boolean useNativeToolTip(Object object)
    {
        return delegate.useNativeToolTip(object);
    }

    public int getToolTipTimeDisplayed(Object object)
    {
        return delegate.getToolTipTimeDisplayed(object);
    }

    public int getToolTipDisplayDelayTime(Object object)
    {
        return delegate.getToolTipDisplayDelayTime(object);
    }

    public int getToolTipStyle(Object object)
    {
        return delegate.getToolTipStyle(object);
    }

    /**
     * Forwards the column-specific disposal as well, so a viewer that disposes this column also
     * releases the delegate's column resources.
     */
    public void dispose(ColumnViewer viewer, ViewerColumn column)
    {
        delegate.dispose(viewer, column);
    }
}
