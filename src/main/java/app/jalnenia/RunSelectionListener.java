/*
 * Opens the restore dialog for the tab's stored selection, but only while the tab and its item are
 * undisposed, the tab is the selected one and the insertion runner is busy. It builds a
 * RestoreOperation from the selection and shows the dialog. On OK it starts insertSelected, whose
 * completion runs the selection's onSuccess or onError callback.
 */
package app.jalnenia;

import org.eclipse.jface.window.Window;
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

	@Override
	public void widgetSelected(final SelectionEvent se)
	{
		if (tab.isDisposed()) {
			return;
		}
		final t3.utils.aq.tabs.ManagedTabItem tabItem = tab.getTabItem();
		if (t3.utils.widgets.WidgetUtils.isDisposed(tabItem)) {
			return;
		}
		if (tab.getTabPane().getSelectedTabItem().getId().equals(tabItem.getId()) && tab.insertionRunner.isBusy()) {
			// Busy is cleared before the dialog opens, so another event that arrives while the
			// dialog is up finds it false and does nothing.
			tab.insertionRunner.setBusy(false);
			final t3.history.operation.RestoreOperation operation = new t3.history.operation.RestoreOperationBuilder()
				.comparisonOptions(tab.insertionRunner.getSelection().comparisonOptions).connection(connectionManager)
				.actionData(tab.insertionRunner.getSelection().actionData)
				.operationType(tab.insertionRunner.getSelection().operationType).build();
			final RestoreDialog dialog = new RestoreDialog(tab.getShell(), tab.getSettings(), connectionManager,
				tab.insertionRunner.getSelection().database, tab.insertionRunner.getSelection().collection, operation,
				tab.getTabItem());
			// OK means the dialog was confirmed; any other result restores the tab's buttons and
			// table state.
			if (dialog.open() == Window.OK) {
				// Dialog getters are passed as skipped, inserted, overwritten to match
				// insertSelected's parameter order.
				tab.insertionRunner.insertSelected(dialog.getInsertionMode(), dialog.getIdConflictMode(), dialog.getSkippedSelection(),
					dialog.getInsertedSelection(), dialog.getOverwrittenSelection())
					.thenAccept((v)-> {
						tab.insertionRunner.getSelection().onSuccess.run();
					}).exceptionally((t)-> {
						// Returning null completes the handled future normally, so the error
						// reaches onError and goes no further.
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
