/*
 * Composite holding a two-column table viewer whose first column takes all the width through a
 * TableColumnLayout, while the second stays at zero width. Callers get the viewer, set its input
 * and install a label provider for the first column.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.model.MappingEntry;
import t3.utils.widgets.WidgetFactory;

public class MappingTableComposite extends Composite {
	private final TableViewer tableViewer;
	final TableColumnLayout columnLayout = new TableColumnLayout();
	final TableColumn firstColumn;
	private final TableViewerColumn firstViewerColumn;

	/**
	 * Create the composite.
	 */
	public MappingTableComposite(Composite parent, int style) {
		super(parent, style);

		// TableColumnLayout must be this composite's layout, with the table as its only child, for
		// the column weights to apply.
		setLayout(columnLayout);

		Table table = (Table) WidgetFactory.INSTANCE.createTable(this);
		tableViewer = new TableViewer(table);

		firstColumn = new TableColumn(table, SWT.LEFT);
		firstViewerColumn = new TableViewerColumn(tableViewer, firstColumn);

		// Weight 100 against the empty column's 0 gives the first column all the available width,
		// and the user may resize it.
		columnLayout.setColumnData(firstColumn, new ColumnWeightData(100, true));

		// add an extra empty column with zero weight
		TableColumn emptyColumn = new TableColumn(table, SWT.LEFT);
		TableViewerColumn emptyViewerColumn = new TableViewerColumn(tableViewer, emptyColumn);

		// Weight 0, minimum width 0 and no resizing keep this column invisible.
		columnLayout.setColumnData(emptyColumn, new ColumnWeightData(0, 0, false));
		emptyViewerColumn.setLabelProvider(new EmptyLabelProvider(this));

		tableViewer.setContentProvider(new ArrayContentProvider());
		// An empty array gives the viewer a valid input until the caller sets its own.
		tableViewer.setInput(new MappingEntry[0]);
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public TableColumn getFirstColumn() {
		return firstColumn;
	}

	/**
	 * Replaces the first column's label provider with a wrapper around the given one.
	 */
	public void setLabelProvider(ColumnLabelProvider provider) {
		firstViewerColumn.setLabelProvider(new DelegatingLabelProvider(this, provider));
	}
}
