/*
 * Comparison view for restore conflicts whose refresh reruns the conflict scan for its action. On
 * success, each result listener of the owning tab gets the operation and the tab rebuilds its
 * conflicts view. Any failure except cancellation is shown in an error box.
 */
package app.jalnenia.conflicts;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.compare.gui.docs.ComparisonDocsView;
import app.jalnenia.ScanAction;
import app.utils.ActionCanceledException;
import t3.utils.widgets.WidgetUtils;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageBoxes;

class ConflictsDocsView extends ComparisonDocsView
{
	final ScanAction action;

	final RestoreConflictsTab tab;

	ConflictsDocsView(final RestoreConflictsTab parent, final Composite composite, final t3.utils.docsview.DocsViewStyle options,
		final Connection connection, final boolean canUpdate, final boolean canInsert, final t3.history.operation.RestoreOperation ops,
		final ScanAction action) throws t3.history.errors.restore.RestoreException
	{
		super(composite, options, connection, canUpdate, canInsert, ops);
		this.tab = parent;
		this.action = action;
	}

	@Override
	public void refresh()
	{
		// With no action there is nothing to scan, so the user is asked to pick one instead.
		if (action == null)
		{
			MessageBoxes.showInfo(getShell(), "No action is selected",
				"Please select an action from the list to see conflicts.");
		}
		else
		{
			t3.history.GuardedRunner.run(() -> tab.startScan(action).whenComplete((ops, exception) -> {
				if (exception == null)
				{
					tab.resultListeners.forEach((viewListener) -> {
						((Consumer)viewListener).accept(ops);
					});
					// Widget updates are posted with asyncExec rather than run inside the
					// completion callback.
					WidgetUtils.asyncExec(() -> {
						tab.showConflicts((t3.history.operation.RestoreOperation)ops, action);
					});
				}
				else if (!(exception instanceof ActionCanceledException))
				{
					// An ActionCanceledException skips this branch, so a cancelled scan ends
					// silently.
					WidgetUtils.asyncExec(() -> {
						MessageBoxes.showError(getShell(), "Error", exception);
					});
				}
			}), getShell());
		}
	}
}
