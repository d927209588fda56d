/*
 * Builds and drives an SWT panel for the text options of an index definition: index version,
 * default language, language override and a table of per-field weights. createControl lays out the
 * widgets, wires listeners and fills them from the host's IndexDefinition through loadOptions.
 * User edits flow back through applyOptions, which reads every live control into the definition
 * and then calls host.optionsChanged. The updating flag is shared by both directions, so widget
 * changes made while loading do not write back. Field rows live as TableItems whose data is a
 * DocumentNode, and helpers such as moveField, addField and refreshFieldCombo keep the table, the
 * field combo and the definition in step.
 */
package t3.eldanex.gui.geoindex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.index.editing.WeightEditingSupport;
import t3.eldanex.gui.index.language.Language;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.mongodb.querybuilder.QueryItem;
import app.utils.ListReordering;
import t3.utils.docsview.DocumentTableViewer;
import t3.utils.docsview.FocusStrategy;
import utils.document.DocumentNode;
import utils.document.FieldType;
import t3.utils.gui.ColumnEditStrategy;
import t3.utils.gui.FontKey;
import t3.utils.gui.FontManager;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.SwtUtil;
import t3.utils.widgets.WidgetFactory;

/**
 * This class provides a GUI control panel for the user specify text index
 * options.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TextIndexOptionsPanel {
	private static final String DEFAULT_ITEM = "(default)";
	private static final String PLACEHOLDER_KEY = "$3T_shuffle$";
	// Item positions map directly to versions: index 0 is "(default)", 1 and 2 follow, and 3
	// exists only for servers at 3.2 or later.
	private Combo versionCombo;
	private Combo languageCombo;
	private Text overrideText;
	// Lists schema field names that have no weight row yet, and refreshFieldCombo rebuilds it.
	Combo fieldCombo;
	private Composite weightRow;
	Table fieldTable;
	DocumentTableViewer tableViewer;
	Composite root;
	Text weightText;
	// True while controls are being filled from a definition, so modify listeners and applyOptions
	// do nothing.
	private boolean updating = false;
	// Every field name from the host schema, collected once in createControl, and the base list
	// refreshFieldCombo filters.
	private List fieldNames = new ArrayList();
	// Content given to createControl; later methods read the definition, read-only state and
	// change callbacks from it.
	private Content host;

	// Move modes for moveField: swap exchanges two rows, shift moves one row to the other's
	// position.
	static int MODE_SWAP = 1;
	static int MODE_SHIFT = 2;

	public TextIndexOptionsPanel() {
	}

	// Sets updating to true for the whole build so that loadOptions and the initial widget values
	// do not trigger applyOptions; it is reset only at the end. Controls that change the
	// definition are created only when the host is not read-only. The returned root is the panel's
	// top composite.
	public Composite createControl(final Content anchorContent, Composite parent) {
		this.updating = true;
		this.host = anchorContent;

		this.root = new Composite(parent, SWT.NONE);
		this.root.setLayout(GridLayoutFactory.create().margins(0, 10).spacing(5, 5).build());
		this.root.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		final Composite top = new Composite(this.root, SWT.NONE);
		top.setLayout(GridLayoutFactory.create().columns(3).build());
		top.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		final Label title;

		title = new Label(top, SWT.NONE);
		title.setLayoutData(GridDataBuilder.create().span(3, 1).build());
		title.setText("Text options");
		title.setFont(FontManager.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		final Label label1 = new Label(top, SWT.NONE);
		label1.setLayoutData(GridDataBuilder.create().minSize(25, -1).build());
		label1.setText("Index version:");

		this.versionCombo = new Combo(top, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.versionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		this.versionCombo.setItems(new String[] { DEFAULT_ITEM, "1", "2" });
		// Version 3 is only offered when the connected server reports 3.2 or later, so older
		// servers see "(default)", "1" and "2".
		if (anchorContent.getServerVersion().isAtLeast(t3.utils.connman.version.ServerVersion.of(3, 2))) {
			this.versionCombo.add("3");
		}
		this.versionCombo.select(0); // "(default)"
		this.versionCombo.addSelectionListener(new VersionSelectionListener(this, anchorContent));
		SwtUtil.addHelp(top, "You can specify the version of your text index here.\n\n"
				+ "MongoDB 3.2 introduced version 3.", 400);

		final Label label2 = new Label(top, SWT.NONE);
		label2.setLayoutData(GridDataBuilder.create().minSize(25, -1).build());
		label2.setText("Default language:");

		this.languageCombo = new Combo(top, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.languageCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		this.languageCombo.add(DEFAULT_ITEM);
		this.languageCombo.select(0);
		for (final Language language : Language.values()) {
			this.languageCombo.add(language.getFullText());
		}
		this.languageCombo.select(0);
		this.languageCombo.addSelectionListener(new LanguageSelectionListener(this, anchorContent));
		SwtUtil.addHelp(top,
				"The default language for the indexed data is English.\n\n" + "To specify a different language, "
						+ "choose from these available languages.",
				400);

		final Label label3 = new Label(top, SWT.NONE);
		label3.setLayoutData(GridDataBuilder.create().minSize(25, -1).build());
		label3.setText("Language override:");

		this.overrideText = new Text(top, SWT.BORDER);
		this.overrideText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Each keystroke in the override field rewrites the whole definition through applyOptions,
		// except while loadOptions is filling the text.
		this.overrideText.addModifyListener(event -> {
			if (!this.updating) {
				applyOptions(anchorContent.getIndexDefinition());
			}
		});
		SwtUtil.addHelp(top, "To use a field with a name other than \"language\" to specify the "
				+ "Language for a document, you can specify a language override when creating the index.", 400);

		final Composite bottom = new Composite(this.root, SWT.NONE);
		bottom.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());
		bottom.setLayout(GridLayoutFactory.create().columns(4).build());
		final Label bottom_title;

		bottom_title = new Label(bottom, SWT.NONE);
		bottom_title.setLayoutData(GridDataBuilder.create().span(4, 1).build());
		bottom_title.setText("Field weights");
		bottom_title.setFont(FontManager.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		this.weightRow = new Composite(bottom, SWT.NONE);
		this.weightRow.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(4, 1).build());
		this.weightRow.setLayout(GridLayoutFactory.create().columns(4).build());
		this.fieldCombo = new Combo(this.weightRow, SWT.DROP_DOWN);
		this.fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Names come from the schema once at build time, so later schema changes are not reflected
		// in fieldNames.
		anchorContent.getSchema().getFields(false)
				.forEach(node -> this.fieldNames.add(node.getName()));

		new QueryItem(this.fieldCombo,
				(String[]) this.fieldNames.toArray(size -> new String[size]));
		this.fieldCombo
				.setItems((String[]) this.fieldNames.toArray(size -> new String[size]));

		this.weightText = new Text(this.weightRow, SWT.BORDER);
		this.weightText.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(false, false).build());
		this.weightText.setText("1");

		SwtUtil.addHelp(this.weightRow, "For a text index, the weight of an indexed field denotes the "
				+ "significance of the field relative to the other indexed fields.\n\n"
				+ "The default weight is 1 for the indexed fields.\n\n" + "WARNING\n" + "Choose the weights carefully "
				+ "in order to prevent the need to reindex.", 400);

		final ToolBar fieldButtonbar = (ToolBar) WidgetFactory.TOOL_BAR.create(this.weightRow);
		fieldButtonbar.setLayoutData(GridDataBuilder.create().build());
		fieldButtonbar.setLayout(GridLayoutFactory.create().build());

		final ToolItem addFieldButton = new ToolItem(fieldButtonbar, SWT.PUSH);
		addFieldButton.setText("Add weight");
		addFieldButton.setImage(IconLoader.getImage(IconName.Add));
		addFieldButton.addSelectionListener(new FieldWeightSelectionListener(this));

		final ToolItem removeFieldButton = new ToolItem(fieldButtonbar, SWT.PUSH);
		removeFieldButton.setText("Remove weight");
		// Starts disabled because nothing is selected yet, and the table selection listener
		// receives this button.
		removeFieldButton.setEnabled(false);
		removeFieldButton.setImage(IconLoader.getImage(IconName.Delete));
		removeFieldButton.addSelectionListener(new ItemHelper(this, removeFieldButton, anchorContent));

		final Composite table_composite = new Composite(bottom, SWT.NONE);
		table_composite
				.setLayoutData(
						GridDataBuilder.fillDefaults().span(4, 1).align(SWT.FILL, SWT.FILL).grab(true, true).build());
		this.fieldTable = (Table) WidgetFactory.TABLE.create(table_composite);
		this.fieldTable.setLayout(GridLayoutFactory.create().build());
		this.fieldTable.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());
		this.fieldTable.addSelectionListener(new FieldTableSelectionListener(this, removeFieldButton));

		// The context menu, drag and drop, and cell editing are attached only for editable
		// content, so a read-only panel shows weights without any way to change them.
		if (!anchorContent.isReadOnly()) {
			this.fieldTable.addMenuDetectListener(new FieldTableMenuListener(this));
		}

		final TableColumn col1 = new TableColumn(this.fieldTable, SWT.NONE);
		col1.setText("Field name");
		final TableColumn col2 = new TableColumn(this.fieldTable, SWT.NONE);
		col2.setText("Field weight");

		final TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableColumnLayout.setColumnData(col1, new ColumnWeightData(1));
		tableColumnLayout.setColumnData(col2, new ColumnWeightData(1));
		table_composite.setLayout(tableColumnLayout);

		this.tableViewer = new DocumentTableViewer(this.fieldTable);

		if (!anchorContent.isReadOnly()) {
			// Rows are dragged as text and only moved, never copied; the drop listener gets the
			// viewer and host so it can reorder rows.
			final int ops = DND.DROP_MOVE;
			Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
			this.tableViewer.addDragSupport(ops, types, new FieldDragListener(this));
			this.tableViewer.addDropSupport(ops, types,
					new FieldDropListener(this, this.tableViewer, anchorContent));
		}

		final TableViewerColumn tvc1 = new TableViewerColumn(this.tableViewer, col1);
		final TableViewerColumn tvc2 = new TableViewerColumn(this.tableViewer, col2);
		tvc1.setLabelProvider(new FieldNameLabelProvider(this));

		tvc2.setLabelProvider(new FieldWeightLabelProvider(this));
		if (!anchorContent.isReadOnly()) {
			// After a weight cell is edited, the whole definition is rebuilt from the table so the
			// new weight reaches the host.
			tvc2.setEditingSupport(new WeightEditingSupport(this.tableViewer, (Consumer<Void>) value -> {
				applyOptions(anchorContent.getIndexDefinition());
			}));
			final TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(this.tableViewer,
					new FocusStrategy(this.tableViewer));
			this.tableViewer.setFocusCellManager(focusCellManager);

			final ColumnEditStrategy actStrategy = new ColumnEditStrategy(this.tableViewer);

			// Editing starts from the keyboard and tabbing moves vertically between cells of the
			// weight column.
			final int feature = ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL;

			TableViewerEditor.create(this.tableViewer, focusCellManager, actStrategy, feature);
		}

		this.tableViewer.setContentProvider(new ArrayContentProvider());
		// Rows come straight from the definition's weight list, one row per DocumentNode.
		this.tableViewer.setInput(anchorContent.getIndexDefinition().getWeights());

		// Loading runs before refreshFieldCombo so the combo is filtered against the rows just
		// loaded; in read-only mode loadOptions disposes the weight row, which holds the combo.
		loadOptions(anchorContent.getIndexDefinition());
		if (!anchorContent.isReadOnly()) {
			refreshFieldCombo();
		}

		this.updating = false;

		return this.root;
	}

	// Both indexes must fall inside the current row count or nothing happens. The new order is
	// built from the rows' DocumentNode data and fed back as viewer input before applyOptions, so
	// that collectFields reads the reordered rows. For example, with rows a, b, c, swapping 0 and
	// 2 gives c, b, a. The host is told that the field order changed last.
	final void moveField(final int from_index, final int to_index, final int move_mode) {
		if (from_index < 0 || from_index >= this.fieldTable.getItemCount()) {
			return;
		}
		if (to_index < 0 || to_index >= this.fieldTable.getItemCount()) {
			return;
		}

		final DocumentNode from_node = (DocumentNode) this.fieldTable.getItem(from_index).getData();
		final DocumentNode to_node = (DocumentNode) this.fieldTable.getItem(to_index).getData();
		final List fields = new ArrayList();
		for (final TableItem item : this.fieldTable.getItems()) {
			fields.add((DocumentNode) item.getData());
		}
		// A mode other than MODE_SWAP or MODE_SHIFT leaves the list as is but still reapplies the
		// options and notifies the host.
		if (TextIndexOptionsPanel.MODE_SWAP == move_mode) {
			ListReordering.swap(fields, from_node, to_node);
		} else if (TextIndexOptionsPanel.MODE_SHIFT == move_mode) {
			ListReordering.shift(fields, from_node, to_node);
		}
		this.tableViewer.setInput(fields);
		applyOptions(this.host.getIndexDefinition());
		this.tableViewer.refresh();
		this.host.fieldOrderChanged();

	}

	/**
	 * Given an existing set of options, loads the GUI controls with the data.
	 *
	 * @param options
	 *            the index definition to load
	 */
	public void loadOptions(IndexDefinition options) {
		// The flag is set before the disposal check, so loading into a panel whose table is gone
		// returns without touching any control.
		this.updating = true;
		if (isDisposed(this.tableViewer)) {
			return;
		}
		this.tableViewer.setInput(options.getWeights());
		// A null language leaves the combo as it is. A name that maps to a Language selects its
		// full-text entry, and the index is bounds-checked before select.
		if (!(options.getDefaultLanguage() == null || SwtUtil.isDisposed(this.languageCombo))) {
			final String language = options.getDefaultLanguage();
			final Language lang = Language.getLanguageFromName(language);
			if (lang != null) {
				final int index2 = this.languageCombo.indexOf(lang.getFullText());
				if (index2 >= 0 && index2 < this.languageCombo.getItemCount()) {
					this.languageCombo.select(index2);
				}
			}
			// When the name maps to no Language and is exactly "english", it is cleared in the
			// definition itself, so the next applyOptions also writes null instead of that name.
			if (null == lang) {
				if ("english".equals(language)) // MongoDB's default choice
				{ // eliminate spurious "english"
					options.setDefaultLanguage(null);
				}
			}
		}
		if (!(options.getLanguageOverride() == null || SwtUtil.isDisposed(this.overrideText))) {
			final String override = options.getLanguageOverride();
			this.overrideText.setText(override);
		}
		// The stored version is used as the combo index: version 2 selects index 2, which shows
		// "2". A version outside the item range leaves the current selection unchanged.
		if (!(options.getTextIndexVersion() == null || SwtUtil.isDisposed(this.versionCombo))) {
			final int version = options.getTextIndexVersion();
			if (version >= 0 && version < this.versionCombo.getItemCount()) {
				this.versionCombo.select(version);
			}
		}

		// For read-only content the weight entry row is disposed and the option controls are
		// disabled. The disposal checks keep a second call from disposing the row again.
		if (this.host.isReadOnly() && !SwtUtil.isDisposed(this.root) && !SwtUtil.isDisposed(this.weightRow)
				&& !SwtUtil.isDisposed(this.versionCombo) && !SwtUtil.isDisposed(this.languageCombo)
				&& !SwtUtil.isDisposed(this.overrideText)) {
			this.weightRow.dispose();
			this.versionCombo.setEnabled(false);
			this.languageCombo.setEnabled(false);
			this.overrideText.setEnabled(false);
		}

		this.updating = false;
	}

	// Acts only when exactly one row holding a DocumentNode is selected.
	final void removeSelected() {
		final TableItem sel = getSelectedItem();
		if (sel == null) {
			return;
		}
		final int index = this.fieldTable.indexOf(sel);
		removeRow(index);
	}

	public void removeField(String name) {
		TableItem row = findItem(name);
		if (row != null) {
			removeRow(fieldTable.indexOf(row));
		}
	}

	// Out-of-range indexes are ignored. Only the table row is removed here; the definition is not
	// written in this method.
	private void removeRow(int index) {
		if (index < 0 || index >= this.fieldTable.getItems().length) {
			return;
		}
		this.fieldTable.remove(index);
	}

	// Returns null when the table is disposed, when zero or several rows are selected, or when the
	// selected row carries no DocumentNode.
	final TableItem getSelectedItem() {
		if (SwtUtil.isDisposed(this.fieldTable)) {
			return null;
		}
		final TableItem[] items = this.fieldTable.getSelection();
		if (items == null || items.length != 1) {
			return null;
		}
		final TableItem sel = items[0];
		if (sel.getData() instanceof DocumentNode) {
			return sel;
		}
		return null;
	}

	// Adding is skipped when the table is disposed or a row with the same name already exists, so
	// each name appears once. The new row stores its weight both as text and as an integer
	// DocumentNode. The combo selection and weight text are then reset to the first entry and "1",
	// and the definition is rewritten.
	public void addField(String field_name, int field_weight) {
		if (SwtUtil.isDisposed(this.fieldTable)) {
			return;
		}
		if (hasField(field_name)) {
			return;
		}

		final TableItem newRow = new TableItem(this.fieldTable, SWT.NONE);
		newRow.setText(0, field_name);
		newRow.setText(1, String.valueOf(field_weight));
		newRow.setData(new DocumentNode(field_name, FieldType.NUMBER_INT, Integer.valueOf(field_weight)));
		this.fieldCombo.select(0);
		this.weightText.setText("1");
		applyOptions(this.host.getIndexDefinition());
	}

	private boolean hasField(String field_name) {
		if (SwtUtil.isDisposed(this.fieldTable)) {
			return false;
		}
		return findItem(field_name) != null;
	}

	// Matches the first column's text exactly and case-sensitively, and returns the first row that
	// matches.
	private TableItem findItem(String name) {
		if (SwtUtil.isDisposed(this.fieldTable)) {
			return null;
		}
		for (final TableItem item : this.fieldTable.getItems()) {
			if (item.getText(0).equals(name)) {
				return item;
			}
		}
		return null;
	}

	// A viewer that is missing counts as disposed, and so does one whose control is disposed.
	protected boolean isDisposed(DocumentTableViewer tableViewer) {
		return tableViewer == null || SwtUtil.isDisposed(tableViewer.getControl());
	}

	/**
	 * Reads the GUI controls and applies the settings chosen by the user to the
	 * specified index definition.
	 *
	 * @param options
	 *            the index definition to update
	 */
	public void applyOptions(IndexDefinition options) {
		// Ignored during loading so that programmatic widget changes are not written back as user
		// edits.
		if (this.updating) {
			return;
		}
		if (!SwtUtil.isDisposed(this.languageCombo)) {
			final String text = this.languageCombo.getText();
			// Both "(default)" and any text that maps to no Language store null. Otherwise the
			// enum constant name of the language is stored, not its full text.
			if (DEFAULT_ITEM.equals(text)) {
				options.setDefaultLanguage(null);
			} else {
				final Language language = Language.fromFullText(text);
				if (language == null) {
					options.setDefaultLanguage(null);
				} else {
					options.setDefaultLanguage(language.name());
				}
			}
		}
		if (!SwtUtil.isDisposed(this.overrideText)) {
			final String option = this.overrideText.getText();
			options.setLanguageOverride(option);
		}
		if (!SwtUtil.isDisposed(this.versionCombo)) {
			// The selection index is stored as the version, so "(default)" stores 0 and "3" stores
			// 3.
			options.setTextIndexVersion(this.versionCombo.getSelectionIndex());
		}
		if (!SwtUtil.isDisposed(this.fieldTable)) {
			final List fields = collectFields();
			options.setWeights(fields);
		}
		// Called even if every control is disposed, so the host is notified on every call made
		// outside loading.
		this.host.optionsChanged();
	}

	// Rows are returned in table order, rows without DocumentNode data are skipped, and a disposed
	// table gives an empty list.
	private List collectFields() {
		final List fields = new LinkedList();
		if (SwtUtil.isDisposed(this.fieldTable)) {
			return fields;
		}
		for (final TableItem item : this.fieldTable.getItems()) {
			if (item.getData() instanceof DocumentNode) {
				fields.add((DocumentNode) item.getData());
			}
		}
		return fields;
	}

	// The combo is reset to every schema name, and any name already in a row is then removed, so
	// only unweighted fields can be picked. With schema fields a, b, c and a row for b, the combo
	// offers a and c. Row names not in the schema are left alone.
	final void refreshFieldCombo() {
		if (SwtUtil.isDisposed(this.fieldCombo) || SwtUtil.isDisposed(this.fieldTable)) {
			return;
		}
		final TableItem[] rows = this.fieldTable.getItems();
		this.fieldCombo.setItems((String[]) this.fieldNames.toArray(size -> new String[size]));
		for (final TableItem row : rows) {
			final DocumentNode data = (DocumentNode) row.getData();
			if (StringUtils.isNotBlank(data.getName()) && this.fieldNames.contains(data.getName())) {
				this.fieldCombo.remove(data.getName());
			}
		}
	}
}
