/*
 * Column label provider that casts each row element to KeyEntry and shows its key; any other
 * element type throws ClassCastException.
 */
package app.torbetra;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.app.torbetra.model.KeyEntry;

/**
 * Label provider showing the key of an entry.
 *
 */
class KeyLabelProvider extends ColumnLabelProvider
{
    final MongoAppController owner;

    KeyLabelProvider( MongoAppController owner )
    {
        super();
        this.owner = owner;
    }


    @Override
    public String getText( Object element )
    {
        KeyEntry keyEntry = (KeyEntry) element;

        return keyEntry.getKey();
    }
}
