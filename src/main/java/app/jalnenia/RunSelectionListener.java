package app.jalnenia;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter
{
	final CollectionHistoryTab tab;

	final t3.utils.connman.Connection connectionManager;

	RunSelectionListener(final CollectionHistoryTab tab, final t3.utils.connman.Connection connman)
	{
		super();
		this.tab = tab;
		connectionManager = connman;
	}

	/**
	 * Acts only when this tab is the selected one and a selection was marked busy; the flag is
	 * cleared first so a second event does not open another dialog.
	 */
	@Override
	public void widgetSelected(final SelectionEvent se)
	{
		if (tab.isDisposed()) {
			return;
		}
		final t3.utils.aq.tabs.ManagedTabItem tmi = tab.getTabItem();
		if (t3.utils.widgets.WidgetUtils.isDisposed(tmi)) {
			return;
		}
		if (tab.getTabPane().getSelectedTabItem().getId().equals(tmi.getId()) && tab.insertionRunner.isBusy()) {
			tab.insertionRunner.setBusy(false);
			final t3.history.operation.RestoreOperation ops = new t3.history.operation.RestoreOperationBuilder()
				.comparisonOptions(tab.insertionRunner.getSelection().comparisonOptions).connection(connectionManager)
				.actionData(tab.insertionRunner.getSelection().actionData)
				.operationType(tab.insertionRunner.getSelection().operationType).build();
			final RestoreDialog dd = new RestoreDialog(tab.getShell(), tab.getSettings(), connectionManager,
				tab.insertionRunner.getSelection().database, tab.insertionRunner.getSelection().collection, ops,
				tab.getTabItem());
			// Zero means the dialog was confirmed; any other result restores the tab's buttons and
			// table state.
			if (dd.open() == 0) {
				// Dialog getters are passed as skipped, inserted, overwritten to match
				// insertSelected's off, over, new order.
				tab.insertionRunner.insertSelected(dd.getInsertionMode(), dd.getIdConflictMode(), dd.getSkippedSelection(),
					dd.getInsertedSelection(), dd.getOverwrittenSelection())
					.thenAccept((v)-> {
						tab.insertionRunner.getSelection().onSuccess.run();
					}).exceptionally((t)-> {
						tab.insertionRunner.getSelection().onError.accept(t);
					return null;
				});
			}
			else {
				tab.restoreButton.setEnabled(true);
				tab.actionsTable.resetState();
				tab.updateActions();
			}
		}
	}
}
