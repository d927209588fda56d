/*
 * Combo for choosing a source table, with an extra action entry that asks for a new table. toNodes
 * wraps the tables as SelectorItems, inserts a placeholder when the list is empty, and always
 * appends the add entry last. Choosing a real entry passes its value to the onSelect consumer.
 * Choosing the action runs the supplied function with the shell, adds the returned table,
 * reselects it and reports it, while the validator refuses the action entry itself.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.veltavio.SqlTable;
import app.utils.Lambdas;
import t3.utils.gui.ChoiceCombo;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class ObjectSourceSelector extends Composite {
    private final ChoiceCombo itemCombo;
    private Consumer onSelect = Lambdas.noOpConsumer();
    private List items = new ArrayList();

    /**
     * Builds the combo first, then fills it with the given tables and initial selection.
     */
    ObjectSourceSelector(Composite parent, java.util.List objects, SqlTable selectionEntry, Function function) {
        this( parent, function );
        refresh( objects, selectionEntry );
    }

    ObjectSourceSelector(Composite parent, Function function) {
        super( parent, 0 );
        setLayout( GridLayoutBuilder.create().build() );
        itemCombo = new ChoiceCombo( this, (Function<SelectorItem, String>) SelectorItem::getLabel );
        itemCombo.setLayoutData( GridDataBuilder.createFill().align( SWT.FILL, SWT.CENTER ).grab( true, false ).build() );
        // Returning false vetoes the combo's own selection of the action entry. A table returned
        // by the function is reported here directly. A null result changes nothing.
        itemCombo.setSelectionValidator( (Predicate<SelectorItem>) item -> {
            if (item.isAction) {
                SqlTable newItem = (SqlTable) function.apply(getShell());
                if (newItem != null) {
                    // A fresh copy is made before adding, so the caller's list is not modified. A
                    // table already present is not appended again.
                    items = new ArrayList( items );
                    if (!items.contains( newItem )) {
                        items.add( newItem );
                    }
                    refresh( items, newItem );
                    onSelect.accept( newItem );
                }
                return false;
            }
            return true;
        });
        itemCombo.addSelectionHandler( (Consumer<SelectorItem>) item -> {
            onSelect.accept( item.value );
        });
    }

    private void refresh( List sourceItemList, SqlTable selectionEntry ) {
        this.items = sourceItemList;
        List items = toNodes( sourceItemList );
        itemCombo.setItems(items, SelectorItem.of( selectionEntry ));
    }

    private List toNodes( java.util.List list ) {
        java.util.List items = new ArrayList();
        list.stream().map( SelectorItem::of ).forEach( items::add );
        if ( items.isEmpty() ) {
            items.add( SelectorItem.placeholderItem() );
        }
        items.add( SelectorItem.addItem() );
        return items;
    }

    @Override
    public void setEnabled( boolean enabled ) {
        itemCombo.setEnabled( enabled );
    }

    public void select(SqlTable obj) {
        itemCombo.select(SelectorItem.of( obj ));
    }

    public void setOnSelect(Consumer consumer) {
        onSelect = consumer;
    }

}
