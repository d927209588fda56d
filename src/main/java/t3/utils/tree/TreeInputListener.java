/*
 * Handles input on the navigator tree for its owner: context menu filling, double click, keys and
 * refresh requests. Keys pass through the key bindings first, and those not handled are sent on to
 * the tree widget as a new KeyDown event.
 */
package t3.utils.tree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

import t3.utils.actions.ContextMenuBuilder;
import t3.utils.viewers.ViewListener;

class TreeInputListener implements ViewListener
{
	/**
	 * Set of extra ViewListeners asked to add their own entries to the context menu.
	 */
	private Set listeners;

	final ContextMenuBuilder keyBindings;
	final TreeOwner treeView;
	TreeInputListener(TreeOwner treeView, ContextMenuBuilder keyBindings)
	{
		this.treeView = treeView;
		this.keyBindings = keyBindings;
		listeners = new HashSet();
	}

	@Override
	public void fillMenu(Menu menu)
	{
		// The owner fills the menu first; the extra listeners then add entries in HashSet order,
		// which is not defined.
		this.treeView.fillMenu(menu);
		listeners.forEach((listener)->((ViewListener)listener).fillMenu(menu));
	}

	@Override
	public void onDoubleClick(MouseEvent event)
	{
		if ((null != this.treeView.viewer.getSelection())
			&& (CollectionUtils.isNotEmpty(this.treeView.viewer.getSelection().toList())))
		{
			List selected = treeView.viewer.getSelection().toList();
			// Only a selection of exactly one node is opened; double clicking with several nodes
			// selected does nothing.
			if(selected.size() == 1)
				this.treeView.selectNode(selected.get(0));
		}
	}

	@Override
	public void keyPressed(KeyEvent event)
	{
		switch (event.keyCode)
		{
			// Arrow keys return at once with the event untouched, so the tree keeps its own up and
			// down navigation.
			case SWT.ARROW_UP:
			case SWT.ARROW_DOWN:
				return;
		}
		// A key handled by a binding is consumed by clearing doit, so it is not forwarded below.
		if ((event.doit) && (this.keyBindings.handleKey(event.keyCode, event.stateMask)))
			event.doit = false;
		if (event.doit)
		{
			// forward unhandled keys to the tree widget
			Event forwarded = new Event();
			forwarded.character = event.character;
			forwarded.keyCode = event.keyCode;
			forwarded.keyLocation = event.keyLocation;
			forwarded.stateMask = event.stateMask;
			forwarded.doit = true;
			this.treeView.tree.notifyListeners(SWT.KeyDown, forwarded);
		}
	}

	@Override
	public void onRefresh()
	{
		// Passes 0 to the owner's refresh.
		this.treeView.refresh(0);

	}

}
