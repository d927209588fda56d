package app.jalnenia;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs restores for a collection-history tab through one engine and keeps the user's current
 * selection and a busy flag between a UI event and the dialog that follows it.
 */
class InsertionRunner
{
	final CollectionHistoryTab tab;
	private final t3.history.engine.RestoreEngine engine;
	private final AtomicReference selection;
	private final AtomicBoolean busy;
	/**
	 * Holds only the latest started restore; each insert call replaces it, so hasPending reflects
	 * the most recent run only.
	 */
	private CompletableFuture pending;

	public InsertionRunner(final CollectionHistoryTab tab, final t3.utils.settings.Settings settings,
		final t3.utils.connman.Connection cm, final String charset)
	{
		this.tab = tab;
		selection = new AtomicReference();
		busy = new AtomicBoolean(false);
		engine = new t3.history.engine.RestoreEngine(settings, cm, charset);
	}

	public boolean isBusy()
	{
		return (busy.get());
	}

	public void setBusy(final boolean value)
	{
		busy.set(value);
	}

	/**
	 * Maps the insertion mode and conflict mode to the three selections the engine takes; unknown
	 * modes return an already failed future instead of throwing.
	 */
	public CompletableFuture insertDocuments(final t3.history.model.OperationType type, final t3.history.model.ActionData data,
		final DocumentsInsertionMode dim, final IdConflictMode iim, final t3.history.selection.DocumentSelection off_tab,
		final t3.history.selection.DocumentSelection over_tab, final t3.history.selection.DocumentSelection new_tab)
	{
		// the engine takes the documents to overwrite, to skip and to insert as new, in that order
		if (dim == DocumentsInsertionMode.APPLY_TO_ALL)
		{
			// With APPLY_TO_ALL, off_tab is the only selection used, and it is routed to one of
			// the three slots by the conflict mode.
			if (iim == IdConflictMode.SKIP_CONFLICTED_DOCUMENTS)
			{
				pending = engine.restore(tab.collectionName, t3.history.selection.DocumentSelection.none(), off_tab,
					t3.history.selection.DocumentSelection.none(), data, type);
			}
			else if (iim == IdConflictMode.OVERWRITE_EXISTING_DOCUMENTS)
			{
				pending = engine.restore(tab.collectionName, off_tab, t3.history.selection.DocumentSelection.none(),
					t3.history.selection.DocumentSelection.none(), data, type);
			}
			else if (iim == IdConflictMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS)
			{
				pending = engine.restore(tab.collectionName, t3.history.selection.DocumentSelection.none(),
					t3.history.selection.DocumentSelection.none(), off_tab, data, type);
			}
			else
			{
				pending = CompletableFuture.failedFuture(new RuntimeException("Not supported insertionModeForId : " + iim));
			}
		}
		else if (dim == DocumentsInsertionMode.ONE_BY_ONE)
		{
			// ONE_BY_ONE passes the three selections as given, so the caller must supply them in
			// engine order: new_tab, off_tab, over_tab.
			pending = engine.restore(tab.collectionName, new_tab, off_tab, over_tab, data, type);
		}
		else
		{
			pending = CompletableFuture.failedFuture(new RuntimeException("Not supported DocumentsInsertionMode : " + dim));
		}
		return pending;
	}

	/**
	 * Every selection is empty here, so which documents the engine restores is left to the engine
	 * and data.
	 */
	public CompletableFuture insertAll(final t3.history.model.ActionData data, final t3.history.model.OperationType type)
	{
		pending = engine.restore(tab.collectionName, t3.history.selection.DocumentSelection.none(),
			t3.history.selection.DocumentSelection.none(), t3.history.selection.DocumentSelection.none(), data, type);
		return pending;
	}

	public CompletableFuture insertSelected(final DocumentsInsertionMode insertionMode, final IdConflictMode iim,
		final t3.history.selection.DocumentSelection off_tab, final t3.history.selection.DocumentSelection over_tab,
		final t3.history.selection.DocumentSelection new_tab)
	{
		// Requires setSelection to have been called first; a null selection throws
		// ClassCastException-free but NullPointerException here.
		pending = insertDocuments(((SelectionState)selection.get()).operationType, ((SelectionState)selection.get()).actionData,
			insertionMode, iim, off_tab, over_tab, new_tab);
		return pending;
	}

	public void cancel()
	{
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
		// False both before any run and once the latest future has completed, normally or
		// exceptionally.
		return (pending != null && !pending.isDone());
	}
}
