/*
 * Builds a legend of coloured label rows for the comparison view, one row for each
 * ComparisonLegend category in the visible set, each styled with that category's colours. The
 * one-argument constructor shows all six categories under the default title; the other takes a
 * title and an explicit category list. Rows always appear in the fixed order coded in
 * createDialogArea, whatever order the categories are passed in, and the button bar holds a single
 * Close button.
 */
package app.torbetra;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import utils.document.MatchMode;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;

/**
 * Shows a legend for the sync view.
 *
 */
public class SyncLegendDialog extends BaseDialog
{
    /**
     * Resolved once, when the class first loads, from the theme's primary-background with white as
     * the fallback. Display.getCurrent() returns null off the UI thread, so the class must first
     * be touched on the UI thread.
     */
    private static final Color primaryBackground = Theme.getColor( "primary-background",
                                                             Display.getCurrent()
                                                                    .getSystemColor( SWT.COLOR_WHITE ) );
    /**
     * Not final because the second constructor replaces this default.
     */
    private       String                title             = "Synchronize Documents";
    private final Set<ComparisonLegend> visibleCategories;


    /**
     * c'tor
     *
     * @param shell - parent shell
     */
    public SyncLegendDialog( Shell shell )
    {
        super( shell );

        // EnumSet.allOf takes every constant, but a category gets a row only if createDialogArea
        // has a branch for it.
        this.visibleCategories = EnumSet.allOf( ComparisonLegend.class );
    }


    /**
     * c'tor
     *
     * @param shell              - parent shell
     * @param title              - title for the dialog
     * @param visibleCategories  - comparison categories to show
     */
    public SyncLegendDialog( Shell shell, String title, ComparisonLegend... visibleCategories )
    {
        super( shell );

        // Set.of makes an immutable set and throws on a null or duplicate category; for example,
        // passing DIFFERING twice fails with IllegalArgumentException. Passing none gives an empty
        // set and a dialog with no rows.
        this.visibleCategories = Set.of( visibleCategories );
        this.title = title;
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // create a single button in the button bar
        this.createButton( parent, SWT.NONE, "Close", true );
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea( Composite parent )
    {
        // PaddedComposite gives a one-column grid with a 400 pixel width hint, so each label takes
        // its own row.
        final PaddedComposite container = new PaddedComposite( parent, SWT.NONE );

        Display display = Display.getCurrent();

        // Differences
        if ( this.visibleCategories.contains( ComparisonLegend.DIFFERING ) )
        {
            Label differingRow = new Label( container, SWT.NONE );
            differingRow.setLayoutData( GridDataBuilder.create()
                                                       .grab( true, false )
                                                       .build() );
            differingRow.setText( "Differing document/field pair" );
            // The row colour comes from MatchMode's static colour rather than the theme; only the
            // text colour is themed, with black as the fallback.
            differingRow.setBackground( MatchMode.differingColour );
            differingRow.setForeground( Theme.getColor( "text", display.getSystemColor( SWT.COLOR_BLACK ) ) );
        }

        // source only document/field
        if ( this.visibleCategories.contains( ComparisonLegend.SOURCE_ONLY ) )
        {
            Label sourceOnlyRow = new Label( container, SWT.NONE );
            sourceOnlyRow.setLayoutData( GridDataBuilder.create()
                                                        .grab( true, false )
                                                        .build() );
            sourceOnlyRow.setText( "Document/field with no target match" );
            sourceOnlyRow.setBackground( MatchMode.sourceOnlyColour );
            sourceOnlyRow.setForeground( Theme.getColor( "text", display.getSystemColor( SWT.COLOR_BLACK ) ) );
        }

        // target only document/field
        if ( this.visibleCategories.contains( ComparisonLegend.TARGET_ONLY ) )
        {
            Label targetOnlyRow = new Label( container, SWT.NONE );
            targetOnlyRow.setLayoutData( GridDataBuilder.create()
                                                        .grab( true, false )
                                                        .build() );
            targetOnlyRow.setText( "Document/field with no source match" );
            targetOnlyRow.setBackground( MatchMode.targetOnlyColour );
            targetOnlyRow.setForeground( Theme.getColor( "text", display.getSystemColor( SWT.COLOR_BLACK ) ) );
        }

        if ( this.visibleCategories.contains( ComparisonLegend.MATCH_FIELDS ) )
        {
            // Match fields
            Label matchFieldsRow = new Label( container, SWT.NONE );
            matchFieldsRow.setLayoutData( GridDataBuilder.create()
                                                         .grab( true, false )
                                                         .build() );
            matchFieldsRow.setText( "Match fields" );
            // Without theming, the label keeps the platform default background; with theming, it
            // uses the cached primary background.
            if ( ThemeSettings.INSTANCE.isEnabled() )
            {
                matchFieldsRow.setBackground( primaryBackground );
            }
            // Blue text by default, with dcs-match-field-text as the themed override.
            matchFieldsRow.setForeground( Theme.getColor( "dcs-match-field-text",
                                                   display.getSystemColor( SWT.COLOR_BLUE ) ) );
        }

        if ( this.visibleCategories.contains( ComparisonLegend.FIELDS_EXCLUDED ) )
        {
            // Fields to be excluded
            Label excludedFieldsRow = new Label( container, SWT.NONE );
            excludedFieldsRow.setLayoutData( GridDataBuilder.create()
                                                            .grab( true, false )
                                                            .build() );
            excludedFieldsRow.setText( "Fields excluded from the analysis" );
            // Two-level fallback: tertiary-background if the theme has it, else
            // dcs-field-excluded-background, else system gray.
            excludedFieldsRow.setBackground( Theme.getColor( "tertiary-background",
                                                      Theme.getColor( "dcs-field-excluded-background",
                                                               display.getSystemColor( SWT.COLOR_GRAY ) ) ) );
            // The dark gray foreground is fixed and not themed.
            excludedFieldsRow.setForeground( display.getSystemColor( SWT.COLOR_DARK_GRAY ) );
        }

        if ( this.visibleCategories.contains( ComparisonLegend.NO_DIFF ) )
        {
            // No difference
            Label noDifferenceRow = new Label( container, SWT.NONE );
            noDifferenceRow.setLayoutData( GridDataBuilder.create()
                                                          .grab( true, false )
                                                          .build() );
            noDifferenceRow.setText( "No difference between source and target" );
            noDifferenceRow.setBackground( Theme.getColor( "secondary-background",
                                                    display.getSystemColor( SWT.COLOR_WHITE ) ) );
            noDifferenceRow.setForeground( Theme.getColor( "text",
                                                    display.getSystemColor( SWT.COLOR_BLACK ) ) );
        }

        // The dialog area sets its own shell title here because createDialogArea runs after the
        // shell exists.
        container.getShell().setText( this.title );
        // Packing sizes the container to its rows within the 400 pixel width hint.
        container.pack();

        return container;
    }
}
