/*
 * Paints colour decorations on the tabs of a TabFolderEx from a paint event, and separately
 * derives a weights array from a SashForm. paintTabs returns early unless the tab colouring
 * feature is on. For each tab with usable content it resolves a colour, draws a stripe along the
 * top, and remembers the selected tab's colour. That colour then outlines the selected tab and
 * draws the folder's left, right and bottom borders. A tab's own colour takes precedence, then a
 * ColorProvider content, then the connection's colour scheme.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.connman.Connection;
import t3.utils.gui.ImageFactory;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.SashForm;
import t3.utils.widgets.WidgetUtils;

/**
 * Paints the colour decorations of the tabs of a {@link TabFolderEx}.
 */
public class TabPainter
{
    /**
     * Paints coloured stripes and borders on the tabs when tab coloring is enabled.
     */
    public static void paintTabs(TabFolderEx folder, PaintEvent event)
    {
        ManagedTabItem selectedTab = folder.getSelectedTab();
        Color sel = null;

        if (!BundleInfo.hasFeature(AppFeature.TAB_COLORING))
            return;

        for (ManagedTabItem tab : folder.getAllItems())
        {
            // Tabs whose content is not usable are skipped; only the usable ones get a stripe.
            if (!WidgetUtils.isUsable(tab.getContent()))
                continue;

            Color color = resolveTabColor(tab);
            if (color == null)
                continue;

            paintTabStripe(event, tab, color);

            // sel stays null when the selected tab has no colour or unusable content, and then no
            // borders are drawn.
            if (selectedTab == tab)
                sel = color;
        }

        if (sel != null)
            drawTabBorders(folder, event, sel, selectedTab);
    }

    private static void paintTabStripe(PaintEvent event, ManagedTabItem tab, Color color)
    {
        Rectangle bounds = tab.getBounds();
        if (bounds.width <= 0)
            return;

        // The width passed is one less than the tab's, matching the stripe's start at x + 1. A
        // result of zero or less is raised to 1, so the image always has a width.
        int stripeWidth = WidgetUtils.stripeWidth(bounds.width - 1);

        if (stripeWidth <= 0)
            stripeWidth = 1;

        // a 3 pixel high stripe along the top of the tab
        Image stripeImage = ImageFactory.createStripeImage(color, stripeWidth, 3);
        event.gc.drawImage(stripeImage, bounds.x + 1, bounds.y);
    }

    @Nullable
    private static Color resolveTabColor(ManagedTabItem tab)
    {
        Color color = null;
        // A colour set through setTabColor overrides anything the content provides.
        if (tab.getTabColor() != null)
            return tab.getTabColor();

        TabContentComposite control = tab.getContent();

        if (control instanceof ColorProvider)
            color = ((ColorProvider) control).getColor();

        // Used only when no ColorProvider colour was found and a connection is bound; the colour
        // comes from that connection's scheme for the tab's colour key.
        if (color == null && control instanceof ConnectionTabBase)
        {
            ConnectionTabBase connectionTab = (ConnectionTabBase) control;
            Connection connection = connectionTab.getConnection();

            if (connection != null)
            {
                color = connection.getColorScheme().colorFor(connectionTab.getColorKey());
            }
        }

        return color;
    }

    private static void drawTabBorders(TabFolderEx folder, PaintEvent event, Color sel, ManagedTabItem selectedTab)
    {
        event.gc.setBackground(sel);
        event.gc.setForeground(sel);

        Rectangle folderBounds = folder.getBounds();
        Rectangle bounds = selectedTab.getBounds();
        int tabHeight = bounds.height;
        int tabIndex = folder.indexOf(selectedTab);

        // The bottom line left of the selected tab is skipped for the first tab, which has nothing
        // to its left.
        if (tabIndex > 0)
            event.gc.drawLine(0, tabHeight - 1, bounds.x, tabHeight - 1);

        // For the first tab the left edge runs one pixel further down, to tabHeight.
        event.gc.drawLine(bounds.x, 0, bounds.x, tabHeight - (tabIndex == 0 ? 0 : 1));
        event.gc.drawLine(bounds.x + bounds.width, 0, bounds.x + bounds.width, tabHeight - 1);
        // Continues the bottom line from the tab's right edge to the folder's width.
        event.gc.drawLine(bounds.x + bounds.width, tabHeight - 1, folderBounds.width, tabHeight - 1);

        // The rounded line width pulls the right and bottom borders inside the folder bounds; with
        // a value of 2, the right border sits at width - 2.
        int lineWidth = (int) Math.round(1.0 * WidgetUtils.getLineWidth());
        event.gc.drawLine(0, bounds.height, 0, folderBounds.height); // Left border
        event.gc.drawLine(folderBounds.width - lineWidth, bounds.height, folderBounds.width - lineWidth, folderBounds.height); // Right border
        event.gc.drawLine(0, folderBounds.height - lineWidth, folderBounds.width - lineWidth, folderBounds.height - lineWidth); // Bottom border
    }


    /**
     * Returns the sash weights plus one extra slot holding their integer average, so {30, 70}
     * gives {30, 70, 50}. With no weights the result is {1}.
     */
    public static int[] computeWidths(SashForm sashForm)
    {
        int[] widths = sashForm.getWeights();
        int[] buffer = new int[widths.length + 1];

        if (widths.length < 1)
        {
            buffer[0] = 1;
        }
        else
        {
            int total = 0, i = 0;
            for (; i < widths.length; i++)
            {
                int weight = widths[i];
                buffer[i] = weight;
                total += weight;
            }

            // i equals widths.length here, the extra slot. Integer division truncates, so {1, 2}
            // averages to 1.
            buffer[i] = total / widths.length;
        }

        return buffer;
    }

}
