package t3.utils.gui.colorscheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.OperatingSystem;
import t3.utils.docsview.DocumentTableViewer;
import t3.utils.gui.ColorCache;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;

/**
 * Editor for refining a {@link ColorScheme} through the giving of colors to the different {@link Colorable} items within
 * the scheme. This component allows all existing color settings to be set to "None", reset to a default value, or set
 * to a value copied from an arbitrary collection of pre-existing color schemes.
 */
public class ColorSchemeEditor {

    /**
     * The default scheme to use when resetting the colors of the table.
     */
    private final ColorScheme defaultScheme;

    /**
     * The icon for the entry in the context menu that offers a custom RGB color to be chosen.
     */
    final Image customIcon = IconLoader.load(IconName.ColorPicker);

    /**
     * The entries in the colors table.
     */
    private List entries;

    /**
     * Widget that tracks the color settings.
     */
    TableViewer tableViewer;

    /**
     * The different sources from which colors can be copied in.
     */
    List copySources;

    /**
     * The tool bar containing controls for setting all, resetting all, and copying in colors from established schemes.
     */
    private ToolBar toolBar;

    /**
     * Indicates whether the table's values can be edited.
     */
    boolean enabled;

    /**
     * The color to use when indicating inactivity.
     */
    Color disabledColor = ColorCache.getColor(new RGB(94, 93, 94));

    /**
     * The icon to indicate that a control (e.g., table) is disabled.
     */
    Image disabledIcon = IconLoader.load(IconName.ColorDisabled);

    /**
     * Populates this component with user interface controls enabling the colors of a {@link ColorScheme} to be
     * assigned or altered to a point that the user is satisfied with the scheme.
     *
     * @param parent       The composite to contain the editor for a color scheme.
     * @param colorables   The items that can be colored, one table row each.
     * @param defaultScheme The default color assignments to use for a "reset all" operation.
     * @param scheme The current color assignments for the scheme.
     * @param allowCopy Indicates whether a control (toolbar button) is to be shown that allows color assignments to be
     *                  copied from an existing color scheme.
     */
    public ColorSchemeEditor( Composite parent, List colorables, ColorScheme defaultScheme, ColorScheme scheme, boolean allowCopy ) {

        // Kept so that "Reset to default" can restore these assignments later, whatever the user
        // has changed since. The editor never modifies this scheme itself.
        this.defaultScheme = defaultScheme;

        // The toolbar is created before the table, so it sits above the table in the parent's
        // layout.
        createControls( parent, colorables, scheme, allowCopy );
    }

    /**
     * Creates and presents to the user the controls for altering the settings of the target color scheme.
     *
     * @param parent The composite to contain the editor for a color scheme.
     * @param colorables   The items that can be colored, one table row each.
     * @param scheme       The current color assignments for the scheme.
     * @param allowCopy Indicates whether a control (toolbar button) is to be shown that allows color assignments to be
     *                  copied from an existing color scheme.
     */
    private void createControls( Composite parent, List colorables, ColorScheme scheme, boolean allowCopy ) {

        createToolBar( parent, allowCopy );

        createTable( parent, colorables, scheme );
    }

    /**
     * Creates the toolbar of controls for managing the color assignments.
     *
     * @param parent The composite to contain the editor for a color scheme.
     * @param allowCopy Indicates whether a toolbar item dedicated to copying color assignments from an existing
     *                  color scheme should be made available.
     */
    private void createToolBar( Composite parent, boolean allowCopy ) {

        Composite toolBarHost = new Composite( parent, SWT.NONE );
        toolBarHost.setLayout( GridLayoutFactory.defaults().build() );
        toolBarHost.setLayoutData( GridDataBuilder.createFill().setGrab( true, false ).build() );

        // The ToolBar cast depends on WidgetFactory.toolBar creating a ToolBar.
        toolBar = (ToolBar)WidgetFactory.toolBar.create( toolBarHost );

        // Maps each tool item to its icon name, so the Linux paint listener can restore the normal
        // icon after the item has shown a disabled one.
        Map toolItemColors = new HashMap();
        ToolItem item = new ToolItem( toolBar, SWT.PUSH );
        item.setText( "Set all to none" );
        item.setImage( IconLoader.load( IconName.ColorSetToNone ) );
        item.addSelectionListener( new SetAllNoneListener( this ) );
		toolItemColors.put( item, IconName.ColorSetToNone );

        item = new ToolItem( toolBar, SWT.PUSH );
        item.setText( "Reset to default" );
        item.setImage( IconLoader.load( IconName.ColorResetToDefault ) );
        item.addSelectionListener( new ResetSelectionListener( this ) );
		toolItemColors.put( item, IconName.ColorResetToDefault );

        if ( allowCopy ) {
            // A DROP_DOWN item is used because selecting it opens a popup menu of the copy
            // sources.
            item = new ToolItem( toolBar, SWT.DROP_DOWN );
            item.setImage( IconLoader.load( IconName.ColorSameColorsAs ) );
            item.setText( "Copy colors from" );
            item.addSelectionListener( new CopyColorsListener( this, toolBarHost ) );
			toolItemColors.put( item, IconName.ColorSameColorsAs );
        }

		// Only on Linux is each icon swapped by hand when its item is enabled or disabled. On
		// other platforms the toolbar is left to show disabled icons itself.
		if( OperatingSystem.isLinux() ) {
			toolBar.addPaintListener( new ToolItemPaintListener( this, toolItemColors ) );
		}
	}

    /**
     * Activate the settings in the provided scheme.
     *
     * @param scheme The scheme whose colors are to be used.
     */
    final void applyScheme( ColorScheme scheme ) {
        // Items that have no assignment in the given scheme fall back to "None", because getOption
        // returns NONE for them.
        for ( ColorEntry entry : (List<ColorEntry>) entries ) {
            entry.setOption( scheme.getOption( entry.getColorable() ) );
        }

        // The viewer's input array holds these same entry objects, so a refresh is enough to show
        // the new options without setting the input again.
        tableViewer.refresh();
    }

    /**
     * Clears the current color assignments for all colorable items, using the "None" color for each.
     */
    final void clearAllColors() {
        for ( ColorEntry entry : (List<ColorEntry>) entries ) {
            entry.setOption( PresetColor.NONE );
        }
        tableViewer.refresh();
    }

    /**
     * Return all items to their color assignments as established by the default scheme provided at the creation of
     * this editor.
     */
    public void resetToDefaults() {
        for ( ColorEntry entry : (List<ColorEntry>) entries ) {
            // The default scheme's own colorsEnabled flag is ignored here, because getOption
            // rather than getEffectiveOption is used.
            entry.setOption( defaultScheme.getOption( entry.getColorable() ) );
        }
        tableViewer.refresh();
    }

    /**
     * Prepares the table that can be added to the dialog for displaying the
     * data types, or fields, along with the associated color to apply for
     * rendering.
     *
     * @param parent The container to contain the table.
     * @param colorables   The items that can be colored, one table row each.
     * @param scheme The color assignments to apply on startup.
     */
    private void createTable( final Composite parent, List colorables, ColorScheme scheme ) {
        // The table gets its own composite, which carries the column layout.
        //
        Composite tableParent = new Composite( parent, SWT.NONE );
        tableParent.setLayoutData( GridDataBuilder.createFill().setGrab( true, true ).build() );

        // The Table cast depends on WidgetFactory.table creating a Table.
        Table table = (Table) WidgetFactory.table.create( tableParent );

        TableColumn typeColumn = new TableColumn( table, SWT.NONE );
        typeColumn.setText( "Data Type" );
        typeColumn.setResizable( false );

        TableColumn colorColumn = new TableColumn( table, SWT.NONE );
        colorColumn.setText( "Color" );

        TableColumnLayout tableLayout = new TableColumnLayout();

        // Ensure that the table columns will use up all of the width available,
        // even when the container is resized.
        //
        tableLayout.setColumnData( typeColumn, new ColumnWeightData( 1 ) );
        tableLayout.setColumnData( colorColumn, new ColumnWeightData( 1 ) );
        // Both columns are fixed in size, so the equal 1:1 weights always split the width in half.
        colorColumn.setResizable( false );

        tableParent.setLayout( tableLayout );

        // Must exist before the viewer columns below are attached to it.
        tableViewer = new DocumentTableViewer( table );

        TableViewerColumn viewColumn;

        viewColumn = new TableViewerColumn( tableViewer, typeColumn );
        viewColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new ColorableLabelProvider( this ) ) );

        viewColumn = new TableViewerColumn( tableViewer, colorColumn );
        viewColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new ColorLabelProvider( this ) ) );
        viewColumn.setEditingSupport( new ColorEditingSupport( this, tableViewer, tableParent ) );

        // The input is always the Object array built from entries, so the content provider just
        // returns it as the rows.
        tableViewer.setContentProvider( (IStructuredContentProvider) input -> (Object[])input );

        entries = new ArrayList();

        ColorOption option;
        for ( Object obj : colorables ) {
            Colorable colorable = (Colorable)obj;

            // Colorables missing from the scheme start as "None".
            option = scheme.getOption( colorable );

            entries.add( new ColorEntry( colorable, option ) );
        }

        // The array is taken after entries is filled, so it holds the same ColorEntry objects that
        // the toolbar actions later change.
        tableViewer.setInput( entries.toArray() );
    }

    /**
     * Arbitrary color schemes from which colors can be copied in.
     *
     * @param copySources The named colors to which we have access.
     */
    public void setCopySources( List copySources ) {
        // Must be set before the "Copy colors from" button is used, because the listener iterates
        // this list and would fail on null.
        this.copySources = copySources;
    }

    /**
     * Get the mapping from each colorable item to the color option as assigned via this table viewer.
     *
     * @return The current color settings, one per field type, or table row. The key is a {@link Colorable} and the
     * value is a {@link ColorOption}.
     */
    public Map getColorMapping() {
        // Builds a fresh map on every call, so changing the result does not affect the table.
        Map colorMap = new HashMap();
        for ( ColorEntry entry : (List<ColorEntry>) entries ) {
            colorMap.put( entry.getColorable(), entry.getOption() );
        }
        return colorMap;
    }

    /**
     * Control the extent to which the table is active. Disabled tables cannot be changed.
     *
     * @param enabled Set to true to allow the table to behave normally, such that values can be changed.
     */
    public void setEnabled( boolean enabled ) {
        // The flag is stored before the refresh, so the label providers repaint using the disabled
        // icon and color.
        this.enabled = enabled;
        toolBar.setEnabled( enabled );
        tableViewer.getTable().setEnabled( enabled );
        // Needed because the label providers read the enabled flag only when cells are redrawn.
        tableViewer.refresh();
    }
}
