package app.torbetra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Composite with a single-column grid layout and a width hint.
 *
 */
public class PaddedComposite extends Composite
{
    /**
     * c'tor.
     *
     * @param parent the parent
     * @param style  the style
     */
    public PaddedComposite( Composite parent, int style )
    {
        super( parent, style );

        // A single column stacks the children vertically.
        this.setLayout( GridLayoutBuilder.defaults().columns( 1 ).build() );
        // The 400 pixel width hint sets a preferred width while the height is left to the content;
        // grab lets it fill spare space.
        this.setLayoutData( GridDataBuilder.create()
                                        .grab( true, true )
                                        .hint( 400, SWT.DEFAULT )
                                        .build() );
    }
}
