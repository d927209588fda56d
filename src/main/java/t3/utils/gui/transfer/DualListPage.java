package t3.utils.gui.transfer;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TableViewerList;

/*********************************************************************
 * Wizard page to move items between two lists.
 */
public class DualListPage extends WizardPage {

    /***********************************************************
     * Constructor.
     * @param _name Page title
     * @param _excluded The list of excluded items
     * @param _included The list of included items
     */
    public DualListPage(
            final String _name,
            final TableViewerList _excluded,
            final TableViewerList _included) {
        // The page name is empty and _name is used as the title, with no title image.
        super("", _name, null);

        excludedList = _excluded;
        includedList = _included;
    }

//////////////////////////////////////////////////////////////
// Extendable

    /***********************************************************
     * Header for excluded items.
     * @return String
     */
    protected String getExcludedLabel() {
        return "Excluded";
    }

    /***********************************************************
     * Header for included items.
     * @return String
     */
    protected String getIncludedLabel() {
        return "Included";
    }

    /***********************************************************
     * Retrieve image to use to decorate cell.
     * @return Image instance, may be null
     */
    protected Image getLabelImage() {
        return null;
    }

//////////////////////////////////////////////////////////////
// Overrides WizardPage

    @Override
    public void createControl(final Composite _parent) {
        final Composite content = new Composite(_parent, SWT.NONE);
        content.setLayout(createLayout().columns(3).build());

        final Label excludedLabel = new Label(content, SWT.NONE);
        excludedLabel.setText(getExcludedLabel());
        excludedLabel.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());

        // Empty cell above the buttons column
        new Label(content, SWT.NONE);
        final Label includedLabel = new Label(content, SWT.NONE);
        includedLabel.setText(getIncludedLabel());
        includedLabel.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());

        // Creation order fixes the grid cells: in the second row of the 3-column layout, the
        // excluded table comes first, then the button column, then the included table.
        excludedList.createTable(content);
        excludedList.getViewer().setLabelProvider(labelProvider);
        excludedList.getParentComposite().setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        // Middle column of the second row, so it must be created between the two tables.
        final Composite buttons = new Composite(content, SWT.NONE);
        buttons.setLayout(GridLayoutBuilder.defaults().create());
        buttons.setLayoutData(GridDataBuilder
                .createFill()
                .setGrab(false, true)
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());

        // Created after the button column so it lands in the third column.
        includedList.createTable(content);
        includedList.getParentComposite().setLayoutData(GridDataBuilder.createFill().setGrab(true,  true).build());
        includedList.getViewer().setLabelProvider(labelProvider);

        final Button addAll = new Button(buttons, SWT.PUSH);
        addAll.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());
        // The button labels carry padding spaces to widen the buttons.
        addAll.setText(" >> ");
        addAll.addSelectionListener(new AddAllListener(this));

        final Button add = new Button(buttons, SWT.PUSH);
        add.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());
        add.setText(" > ");
        add.addSelectionListener(new AddSelectedListener(this));

        final Button del = new Button(buttons, SWT.PUSH);
        del.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());
        del.setText(" < ");
        del.addSelectionListener(new RemoveSelectedListener(this));

        final Button delAll = new Button(buttons, SWT.PUSH);
        delAll.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build());
        delAll.setText(" << ");
        delAll.addSelectionListener(new MoveAllLeftListener(this));

        // Keeps the button states and page completion in step with both lists. Each button pair is
        // disabled while its source list is empty.
        final Runnable update = () -> {
            addAll.setEnabled(!excludedList.isEmpty());
            add.setEnabled(!excludedList.isEmpty());
            delAll.setEnabled(!includedList.isEmpty());
            del.setEnabled(!includedList.isEmpty());
            setPageComplete(hasIncludedItems());
        };

        // Registered on both lists so that any change to either side refreshes everything. It is
        // run once here to set the initial state.
        excludedList.addUpdateAction(update);
        includedList.addUpdateAction(update);
        update.run();

        setControl(content);
    }

    /***********************************************************
     * Move elements from the first to the second list.
     * @param _all If <code>true</code> move all; if <code>false</code> just the selected ones
     */
    protected void moveToIncluded(final boolean _all) {
        // Moving all takes a snapshot first, so the items are read before the source list is
        // changed. Items are added to the target before being removed from the source. An empty
        // selection moves nothing.
        final Collection items = (_all) ? new ArrayList<>(excludedList) : excludedList.getSelectedItems();
        includedList.addAll(items);
        excludedList.removeAll(items);
    }

    /***********************************************************
     * Move elements from the second to the first list.
     * @param _all If <code>true</code> move all; if <code>false</code> just the selected ones
     */
    protected void moveToExcluded(final boolean _all) {
        // Same snapshot and add-then-remove order as moveToIncluded, in the opposite direction.
        final Collection items = (_all) ? new ArrayList<>(includedList) : includedList.getSelectedItems();
        excludedList.addAll(items);
        includedList.removeAll(items);
    }

    /***********************************************************
     * The task is complete if there is at least one item in the
     * second list.
     * @return <code>true</code> if there is at least one item
     * in the second list
     */
    protected boolean hasIncludedItems() {
        return !includedList.isEmpty();
    }

    @Override
    public void setVisible(
            final boolean _visible) {
        // Completion is recomputed on every visibility change, hiding included, before the page is
        // shown.
        setPageComplete(hasIncludedItems());
        super.setVisible(_visible);
    }

    //////////////////////////////////////////////////////////////
    // Implementation
    
    /***********************************************************
     * Customize layout.
     * @return {@link GridLayoutBuilder} builder
     */
    protected GridLayoutBuilder createLayout() {
        // 10-pixel margins and 5-pixel spacing. Subclasses may override this to change the grid of
        // createControl.
        return GridLayoutBuilder.defaults().margins(10, 10).spacing(5, 5);
    }

    protected final TableViewerList excludedList;
    protected final TableViewerList includedList;
    /**
     * A single label provider instance is shared by both viewers.
     */
    protected final ColumnLabelProvider labelProvider = new ListLabelProvider(this);
}
