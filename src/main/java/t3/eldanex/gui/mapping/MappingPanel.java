/*
 * Builds a checked tree that acts as a flat table over a list of name mappings, with four columns;
 * only the column name can be edited in place. A tick writes straight to the mapping's included
 * flag. Tree selection events then refresh the view and validate it through the controller. The
 * context menu's include-all item mirrors the controller's section toggle each time the menu
 * opens.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

import t3.utils.sqlexport.mongomappings.MongoMapping;
import t3.utils.sqlexport.mongomappings.MongoMappingSource;
import t3.utils.sqlexport.mongomappings.MongoNameMapping;

/**
 * The fields of the exported collection: ticked to export, with the column each is stored in and
 * the kind of mapping. A double click edits the column's SQL type; the context menu includes all
 * fields or clears the selection.
 */
class MappingPanel extends Composite {
	final MappingView controller;
	final CheckboxTreeViewer viewer;

	MappingPanel(Composite parent, MappingView controller, MappingModel model) {
		super(parent, SWT.NONE);
		this.controller = controller;
		setLayout(new FillLayout());
		// FULL_SELECTION lets a click anywhere in a row select it, not just in the first cell.
		viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTree().setHeaderVisible(true);
		column("Field", 160, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return MongoMappingSource.displayName((MongoMapping) element);
			}
		});
		TreeViewerColumn name = column("Column", 140, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MongoNameMapping) element).getName();
			}
		});
		// Only the Column column gets editing support; the other columns are read-only.
		name.setEditingSupport(new MappingNameEditingSupport(viewer));
		// The given function returns the colour it is passed, so mappings keep their standard
		// colours here.
		column("Mapping", 90, new MappingLabelProvider(controller, (element, color) -> color));
		column("Description", 300, new ColumnDescriptionLabelProvider(this, model));
		// The input must be a List; every element is a top-level row with no children, so the tree
		// never expands.
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
		});
		// Tick marks are read from the mappings through the provider, so they follow changes made
		// elsewhere, such as include-all.
		viewer.setCheckStateProvider(new MappingCheckStateProvider(this, model));
		viewer.addCheckStateListener(e -> ((MongoMapping) e.getElement()).setIncluded(e.getChecked()));
		// after the viewer's own handling of a tick: the columns and the include-all toggle follow
		viewer.getTree().addSelectionListener(new RefreshSelectionListener(controller));
		// Validation is added after the refresh listener, so it runs on the refreshed state.
		viewer.getTree().addSelectionListener(new ValidateSelectionListener(controller));
		new MappingDoubleClickSupport(this, viewer, model);

		Menu menu = new Menu(viewer.getTree());
		MenuItem includeAll = new MenuItem(menu, SWT.CHECK);
		includeAll.setText("Include All Fields");
		includeAll.addSelectionListener(new IncludeMappingToggleListener(controller, includeAll));
		MenuItem clear = new MenuItem(menu, SWT.PUSH);
		clear.setText("Clear Selection");
		clear.addSelectionListener(new ClearSelectionListener(controller));
		// The check item is synced on each opening, because the section toggle can change while
		// the menu is closed.
		menu.addListener(SWT.Show, e -> {
			includeAll.setSelection(controller.section.includeToggle.getSelection());
			includeAll.setImage(IconLoader.load(includeAll.getSelection() ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
		});
		viewer.getTree().setMenu(menu);
	}

	/**
	 * Every column is made the same way: title, fixed width and its label provider.
	 */
	private TreeViewerColumn column(String title, int width, ColumnLabelProvider labels) {
		TreeViewerColumn c = new TreeViewerColumn(viewer, SWT.NONE);
		c.getColumn().setText(title);
		c.getColumn().setWidth(width);
		c.setLabelProvider(labels);
		return c;
	}

	/**
	 * The label providers cast each row to a mapping type, so the list may hold only name
	 * mappings.
	 */
	void setInput(List<MongoNameMapping> mappings) {
		viewer.setInput(mappings);
	}
}
