/*
 * Provides a base panel for tabs that run a restore-conflict scan on one database and collection
 * over a shared connection. Subclasses supply the progress text, the default panel and startScan,
 * which keeps its running task in activeOperation. The base builds a progress panel with a spinner
 * and a stop button, and showPanel switches panels through a StackLayout. Result and finish
 * listener lists are held here so subclasses and views can fill and notify them.
 */
package app.jalnenia.conflicts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.jalnenia.ScanAction;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.connman.Connection;
import t3.utils.gui.Animation;
import t3.utils.gui.AnimationFactory;

public abstract class ConflictScanTab extends Composite
{
	protected final Connection connectionManager;

	protected final String databaseName;

	protected final String collectionName;

	/**
	 * Raw list of Consumer callbacks; addResultListener appends to it, duplicates included, and
	 * ConflictsDocsView calls each one with a finished scan's result.
	 */
	protected final List resultListeners = new ArrayList();

	protected final List finishListeners = new ArrayList();

	/**
	 * Null until a subclass starts a scan; each new scan replaces it.
	 */
	protected t3.history.operation.RestoreOperationTask activeOperation;

	/**
	 * Assigned only inside createProgressPanel, so subclasses must build that panel before
	 * starting the spinner.
	 */
	protected t3.utils.gui.AnimatedLabel spinner;

	public ConflictScanTab(final Composite parent, final int style, final Connection connman, final String db,
		final String collection)
	{
		super(parent, style);
		connectionManager = connman;
		databaseName = db;
		collectionName = collection;
	}

	protected Composite createProgressPanel(final Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 0).margins(5, 5).extendedMargins(0, 5, 5, 5).create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		// Empty grabbing labels above and below take the spare height, which keeps the spinner,
		// text and button centred vertically.
		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.FILL).grab(true, true).create());
		Composite cp = new Composite(panel, SWT.NONE);
		cp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		spinner = AnimationFactory.create(cp, SWT.CENTER, Animation.Spinner16x16);
		Label textLabel = new Label(panel, SWT.WRAP);
		textLabel
			.setLayoutData(GridDataBuilder.fillDefaults().minSize(SWT.DEFAULT, 10).align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		textLabel.setText(getProgressMessage());
		textLabel.setAlignment(SWT.CENTER);
		Button stopButton = new Button(panel, SWT.PUSH);
		stopButton.setText("Stop scan");
		stopButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).create());
		stopButton.addSelectionListener(new StopScanListener(this));
		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.FILL).grab(true, true).create());
		return panel;
	}

	abstract protected String getProgressMessage();

	public abstract void showDefaultPanel();

	public abstract CompletableFuture startScan(final ScanAction action) throws t3.history.errors.restore.RestoreException;

	void showPanel(final Control panel, final StackLayout layout)
	{
		layout.topControl = panel;
		// Setting topControl alone does not redraw; the recursive layout makes the stack show the
		// new panel.
		this.layout(true, true);
	}

	public void addResultListener(Consumer resultConsumer)
	{
		this.resultListeners.add(resultConsumer);
	}
}
