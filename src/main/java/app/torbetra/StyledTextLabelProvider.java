/*
 * Styled label provider that shows each element, which must be a CollectionNode, as the plain name
 * from its settings, with no style ranges applied.
 */
package app.torbetra;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.model.CollectionSettings;
import t3.app.torbetra.model.CollectionNode;
import t3.utils.widgets.StyledLabelProvider;

class StyledTextLabelProvider extends StyledLabelProvider
{
    final QueryType parent;

    StyledTextLabelProvider( QueryType parent )
    {
        this.parent = parent;
    }


    public StyledString getStyledText( Object element )
    {
        CollectionNode collectionNode = (CollectionNode) element;
        CollectionSettings settings = collectionNode.getSettings();
        return new StyledString( settings.getName() );
    }
}
