/*
 * Tab that checks whether restoring a chosen history action would clash with the documents now in
 * the collection. It stacks three fixed panels (a hint, a progress view and a no-conflicts notice)
 * and adds a fresh conflicts view when a scan finds clashes. startScan cancels any running task,
 * shows progress and launches a restore built with applyChanges false. The caller passes the
 * finished operation to showConflicts, which records the action's conflict status and picks the
 * panel to show.
 */
package app.jalnenia.conflicts;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.history.jalnenia.ConflictStatus;
import app.jalnenia.ScanAction;
import t3.compare.model.FieldEntryList;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.widgets.TabbedPane;

public class RestoreConflictsTab extends ConflictScanTab
{
	/**
	 * Only one child is visible at a time; showPanel moves topControl among the constructor's
	 * panels and the current conflicts view.
	 */
	private final StackLayout stackLayout = new StackLayout();
	private final Composite emptyPanel;
	private final Composite calculatingPanel;
	private final Composite noConflictsPanel;

	private Label noConflictsLabel;
	/**
	 * Null until the first showConflicts call; each later call disposes the old view and replaces
	 * it.
	 */
	private t3.compare.gui.docs.ComparisonDocsView conflictsView;

	private final ManagedTabItem selection;

	public RestoreConflictsTab(final TabbedPane parent, final int style, final t3.utils.connman.Connection connman, final String db,
		final String collection, final ManagedTabItem tabItem)
	{
		super(parent, style, connman, db, collection);
		setLayout(stackLayout);
		selection = tabItem;

		// Building the progress panel also creates the spinner that startScan starts.
		calculatingPanel = createProgressPanel(this);
		noConflictsPanel = createNoConflictsPanel(this);
		emptyPanel = createHintPanel(this);

		stackLayout.topControl = emptyPanel;

		final CTabItem item = WidgetUtils.createTabItem(parent, 0);
		item.setText("Calculate restore conflicts");
		item.setControl(this);
	}

	@Override
	public void showDefaultPanel()
	{
		showPanel(emptyPanel, stackLayout);
	}

	public boolean hasRunningScan()
	{
		// False before the first scan and whenever the stored task reports it is not running.
		return (activeOperation != null && activeOperation.isRunning());
	}

	public void cancelScan()
	{
		if (activeOperation != null && activeOperation.isRunning())
		{
			activeOperation.cancel();
		}
	}

	@Override
	public CompletableFuture startScan(final ScanAction action) throws t3.history.errors.restore.RestoreException
	{
		// Only one scan runs at a time: a still-running earlier task is cancelled before the new
		// one replaces activeOperation.
		if (activeOperation != null && activeOperation.isRunning())
		{
			activeOperation.cancel();
		}
		showPanel(calculatingPanel, stackLayout);

		spinner.start();
		// Source and target describe the same connection, database and collection with identical
		// arguments, so both sides of the comparison name this one collection.
		t3.compare.model.CollectionSettings sourceSettings =
			new t3.compare.model.CollectionSettings(connectionManager.getConnectionInfo(), databaseName, collectionName, "{}", "{}");
		t3.compare.model.CollectionSettings targetSettings =
			new t3.compare.model.CollectionSettings(connectionManager.getConnectionInfo(), databaseName, collectionName, "{}", "{}");
		t3.compare.model.ComparisonOptions options =
			new t3.compare.model.ComparisonOptions(sourceSettings, targetSettings, true, new FieldEntryList(),
				t3.compare.model.CompareScope.ALL_FIELDS, new FieldEntryList(), new FieldEntryList());

		t3.history.model.ActionData copiers = action.entry.getActionData();
		t3.history.model.OperationType mode = action.entry.getOperationType();

		// The operation takes the action's own data and operation type, with applyChanges set to
		// false for this scan.
		t3.history.operation.RestoreOperation opts =
			new t3.history.operation.RestoreOperationBuilder().connection(connectionManager).operationType(mode).actionData(copiers)
				.applyChanges(false).comparisonOptions(options).build();

		activeOperation = new t3.history.operation.RestoreOperationTask(opts);
		// Returns the task's future; ConflictsDocsView passes its result to showConflicts.
		return activeOperation.start();
	}

	public void showConflicts(final t3.history.operation.RestoreOperation ops, final ScanAction action)
	{
		try
		{
			// Each call builds a new view, so the previous one is disposed first to keep old
			// widgets from piling up in this composite.
			if (conflictsView != null)
			{
				conflictsView.dispose();
			}
			conflictsView =
				new ConflictsDocsView(this, this, t3.utils.docsview.DocsViewStyle.DEFAULT, connectionManager, true, true, ops, action);
			conflictsView.setTabItem(selection);
			t3.history.RestoreAnalysis copiers = ops.getAnalysis();
			t3.history.model.OperationType mode = ops.getOperationType();
			t3.compare.model.ComparisonOptions options = ops.getComparisonOptions();
			t3.compare.model.CollectionSettings targetSettings = options.getTarget();
			// An empty conflict list records NO_CONFLICTS on the action and shows the notice with
			// a refreshed timestamp.
			if (copiers.getConflicts().isEmpty())
			{
				action.conflictStatus = ConflictStatus.NO_CONFLICTS;

				// Refreshes the time on the notice, which was first set when the panel was built.
				updateNoConflictsTime();
				showPanel(noConflictsPanel, stackLayout);
			}
			else
			{
				action.conflictStatus = ConflictStatus.CONFLICTS_EXIST;

					// prepare runs before the fields, summary and documents are read from the
					// analysis.
					copiers.prepare();
					conflictsView.setConnection(connectionManager);
					conflictsView.setFields(copiers.getFields());
					// For Update actions the target side is titled as history combined with live
					// data; other operation types show history alone.
					if (mode == t3.history.model.OperationType.Update)
					{
						conflictsView.setTargetTitle("Virtual document (Collection History + Live data)", targetSettings.getNamespace());
					}
					else
					{
						conflictsView.setTargetTitle("Collection History", targetSettings.getNamespace());
					}
					conflictsView.setComparisonOptions(options);
					conflictsView.setSummary(copiers.getSummary());
					conflictsView.setDocuments(copiers.getConflicts());
					conflictsView.selectPage(0);

					showPanel(conflictsView, stackLayout);
			}
		}
		catch (t3.history.errors.restore.RestoreException e)
		{
			// RestoreException is checked, so it is wrapped in CompletionException to pass out of
			// the caller's asyncExec lambda.
			throw new CompletionException(e);
		}
	}

	private Composite createHintPanel(final Composite parent)
	{
		final Composite panel = new Composite(parent, SWT.V_SCROLL);
		panel.setLayout(GridLayoutFactory.swtDefaults().create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true)
			.create());
		panel.getVerticalBar().setVisible(false);
		// Empty grabbing labels above and below centre the icon and the text vertically.
		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true, true).create());

		Label iconLabel = new Label(panel, SWT.NONE);
		iconLabel.setImage(t3.utils.gui.icons.IconLoader.get(t3.utils.gui.icons.IconName.Info));
		iconLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		iconLabel.setAlignment(SWT.CENTER);

		Label textLabel = new Label(panel, SWT.WRAP);
		textLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		textLabel.setText("Please select an action from the list to see conflicts.");
		textLabel.setAlignment(SWT.CENTER);
		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true, true).create());
		return panel;
	}

	private Composite createNoConflictsPanel(final Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(
			GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true)
			.create());
		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true, true).create());
		Label imgLabel = new Label(panel, SWT.WRAP);
		imgLabel.setImage(t3.utils.gui.icons.IconLoader.get(t3.utils.gui.icons.IconName.Success));
		imgLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());

		noConflictsLabel = new Label(panel, SWT.WRAP);
		noConflictsLabel
			.setLayoutData(GridDataBuilder.fillDefaults().minSize(SWT.DEFAULT, 10).align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		// noConflictsLabel is assigned just above, so the first timestamp can be written now.
		updateNoConflictsTime();
		noConflictsLabel.setAlignment(SWT.CENTER);
		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true, true).create());
		return panel;
	}

	private void updateNoConflictsTime()
	{
		// Uses the JVM default locale's MEDIUM date and time style, so the wording of the
		// timestamp depends on that locale.
		final String time =
			LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
		noConflictsLabel.setText("No restore conflicts found as of " + time + ".\nThis action is safe to restore.");
	}

	public void addFinishListener(Runnable finishListener)
	{
		// Appends the runnable, duplicates included, to the list inherited from ConflictScanTab.
		this.finishListeners.add(finishListener);
	}

	@Override
	protected String getProgressMessage()
	{
		return ("Calculating restore conflicts. Please wait, this may take a while.");
	}
}
