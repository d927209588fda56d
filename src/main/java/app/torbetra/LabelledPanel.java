/*
 * Builds a panel that lays out a title label, a content composite and a footer label in creation
 * order, and paints a dashed rounded outline inside its own edges. Callers fill the middle through
 * applyToContent, which passes the content composite to a consumer. The colour setters push one
 * colour to all three children, so the panel shows as a single surface.
 */
package app.torbetra;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A composite panel with a content area between two labels, framed by a dashed rounded border.
 *
 */
public class LabelledPanel extends Composite
{
    private final Label     titleLabel;
    private final Composite contentArea;
    private final Label     footerLabel;

    public LabelledPanel( Composite parent )
    {
        super( parent, SWT.NONE );

        this.setLayoutData( GridDataBuilder.create()
                                        .grab( true, true )
                                        .build() );

        // Each paint fills the whole size with the GC background, which SWT sets to the control's
        // background, and then draws the border over it.
        this.addPaintListener( e ->
        {
            Point containerBounds = this.getSize();
            int borderWidth = WidgetUtils.scale( 3 );
            e.gc.setLineStyle( SWT.LINE_DASH );
            e.gc.setForeground( this.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
            e.gc.fillRectangle( 0, 0, containerBounds.x, containerBounds.y );
            // Worked case with a scaled inset of 3 and a 200x100 panel: the rectangle starts at
            // (3,3) and is 193x93, ending at 196 and 96, so a 3 pixel gap is left on every side;
            // the corner arc is 6.
            e.gc.drawRoundRectangle( borderWidth,
                                     borderWidth,
                                     containerBounds.x - 2 * borderWidth - 1,
                                     containerBounds.y - 2 * borderWidth - 1,
                                     2 * borderWidth,
                                     2 * borderWidth );
        } );

        this.setLayout( GridLayoutBuilder.compact()
                                         .spacing( SWT.DEFAULT, 20 )
                                         .margins( 10, 10 )
                                         .build() );
        this.titleLabel = new Label( this, SWT.NONE );
        // Title and footer both grab extra height while the content area does not, so spare
        // vertical space is split between them and the content stays in the middle.
        this.titleLabel.setLayoutData( GridDataBuilder.create()
                                                      .grab( true, true )
                                                      .build() );
        this.contentArea = new Composite( this, SWT.NONE );
        this.contentArea.setLayout( GridLayoutBuilder.compact()
                                                     .spacing( SWT.DEFAULT, 20 )
                                                     .build() );
        this.contentArea.setLayoutData( GridDataBuilder.create()
                                                       .align( SWT.CENTER, SWT.CENTER )
                                                       .grab( true, false )
                                                       .build() );
        this.footerLabel = new Label( this, SWT.NONE );
        this.footerLabel.setLayoutData( GridDataBuilder.create()
                                                       .grab( true, true )
                                                       .build() );
    }


    /**
     * The consumer receives the inner composite, so any children it creates are laid out by that
     * composite's grid and not beside the labels.
     */
    public void applyToContent( Consumer<Composite> contentAdjuster )
    {
        contentAdjuster.accept( this.contentArea );
    }


    @Override
    public void setBackground( Color color )
    {
        super.setBackground( color );
        this.titleLabel.setBackground( color );
        this.contentArea.setBackground( color );
        this.footerLabel.setBackground( color );
    }


    @Override
    public void setForeground( Color color )
    {
        super.setForeground( color );
        this.titleLabel.setForeground( color );
        this.contentArea.setForeground( color );
        this.footerLabel.setForeground( color );
    }
}
