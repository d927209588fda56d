/*
 * Restores documents into the tab's collection through one RestoreEngine built from the given
 * settings, connection and charset. A caller first stores a SelectionState with setSelection.
 * insertSelected then takes that state's operation type and action data and passes them, with
 * three document selections, to insertDocuments, which maps the modes onto the engine's overwrite,
 * skip and insert-as-new slots. Each start keeps its future in pending so hasPending can report a
 * running restore, while callers set and read the separate busy flag.
 */
package app.jalnenia;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class InsertionRunner
{
	final CollectionHistoryTab tab;
	private final t3.history.engine.RestoreEngine engine;
	/**
	 * insertSelected reads this state's fields without a null check, so setSelection must be
	 * called before it.
	 */
	private final AtomicReference selection;
	private final AtomicBoolean busy;
	/**
	 * Future of the most recent restore, replaced on every call, so only the latest one is
	 * tracked.
	 */
	private CompletableFuture pending;

	public InsertionRunner(final CollectionHistoryTab tab, final t3.utils.settings.Settings settings,
		final t3.utils.connman.Connection connection, final String charset)
	{
		this.tab = tab;
		selection = new AtomicReference();
		busy = new AtomicBoolean(false);
		engine = new t3.history.engine.RestoreEngine(settings, connection, charset);
	}

	public boolean isBusy()
	{
		return (busy.get());
	}

	public void setBusy(final boolean value)
	{
		busy.set(value);
	}

	public CompletableFuture insertDocuments(final t3.history.model.OperationType type, final t3.history.model.ActionData data,
		final DocumentsInsertionMode insertionMode, final IdConflictMode idConflictMode, final t3.history.selection.DocumentSelection skipped,
		final t3.history.selection.DocumentSelection insertedAsNew, final t3.history.selection.DocumentSelection overwritten)
	{
		// the engine takes the documents to overwrite, to skip and to insert as new, in that order
		if (insertionMode == DocumentsInsertionMode.APPLY_TO_ALL)
		{
			// With APPLY_TO_ALL, skipped is the only selection used, and it is routed to one of
			// the three slots by the conflict mode.
			if (idConflictMode == IdConflictMode.SKIP_CONFLICTED_DOCUMENTS)
			{
				pending = engine.restore(tab.collectionName, t3.history.selection.DocumentSelection.none(), skipped,
					t3.history.selection.DocumentSelection.none(), data, type);
			}
			else if (idConflictMode == IdConflictMode.OVERWRITE_EXISTING_DOCUMENTS)
			{
				pending = engine.restore(tab.collectionName, skipped, t3.history.selection.DocumentSelection.none(),
					t3.history.selection.DocumentSelection.none(), data, type);
			}
			else if (idConflictMode == IdConflictMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS)
			{
				pending = engine.restore(tab.collectionName, t3.history.selection.DocumentSelection.none(),
					t3.history.selection.DocumentSelection.none(), skipped, data, type);
			}
			else
			{
				// An unknown conflict mode gives an already failed future instead of a throw, so
				// callers meet it on their exceptional path.
				pending = CompletableFuture.failedFuture(new RuntimeException("Not supported insertionModeForId : " + idConflictMode));
			}
		}
		else if (insertionMode == DocumentsInsertionMode.ONE_BY_ONE)
		{
			// ONE_BY_ONE passes each of the three selections to its own slot, in engine order:
			// overwritten, skipped, insertedAsNew.
			pending = engine.restore(tab.collectionName, overwritten, skipped, insertedAsNew, data, type);
		}
		else
		{
			pending = CompletableFuture.failedFuture(new RuntimeException("Not supported DocumentsInsertionMode : " + insertionMode));
		}
		return pending;
	}

	public CompletableFuture insertAll(final t3.history.model.ActionData data, final t3.history.model.OperationType type)
	{
		// Passes DocumentSelection.none() in all three slots, so no per-document choice reaches
		// the engine.
		pending = engine.restore(tab.collectionName, t3.history.selection.DocumentSelection.none(),
			t3.history.selection.DocumentSelection.none(), t3.history.selection.DocumentSelection.none(), data, type);
		return pending;
	}

	public CompletableFuture insertSelected(final DocumentsInsertionMode insertionMode, final IdConflictMode idConflictMode,
		final t3.history.selection.DocumentSelection skipped, final t3.history.selection.DocumentSelection insertedAsNew,
		final t3.history.selection.DocumentSelection overwritten)
	{
		// Both the operation type and the action data come from the stored SelectionState;
		// insertDocuments takes them in type-then-data order, the reverse of insertAll.
		pending = insertDocuments(((SelectionState)selection.get()).operationType, ((SelectionState)selection.get()).actionData,
			insertionMode, idConflictMode, skipped, insertedAsNew, overwritten);
		return pending;
	}

	public void cancel()
	{
		// pending is left as it is, so hasPending keeps following whatever the engine's future
		// reports.
		engine.cancel();
	}

	public void setSelection(final SelectionState state)
	{
		selection.set(state);
	}

	public SelectionState getSelection()
	{
		return ((SelectionState)selection.get());
	}

	public boolean hasPending()
	{
		// False before any restore has started, and false once the latest future completes
		// normally, exceptionally or by cancellation.
		return (pending != null && !pending.isDone());
	}
}
