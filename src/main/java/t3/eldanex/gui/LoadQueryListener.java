/*
 * Dropdown selection handler that loads one saved query resource into a query panel. If the
 * panel's query loading is enabled, it makes sure the resource's content is cached, passes that
 * content to the panel's loader as a SavedQuery, and then records the use of the bookmark with the
 * usage tracker.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.savedquery.SavedQuery;
import t3.resources.ResourceNode;
import t3.resources.cache.ResourceCache;
import t3.utils.analytics.UsageTracker;
import t3.utils.bookmarks.model.saved.BookmarkSource;
import t3.utils.bookmarks.model.saved.BookmarkTrigger;

/**
 * Implements loading a query via the dropdown
 */
class LoadQueryListener extends SelectionAdapter {

    final QueryPanel queryPanel;
    final ResourceNode resource;

    LoadQueryListener(QueryPanel queryPanel, ResourceNode resource) {
        this.queryPanel = queryPanel;
        this.resource = resource;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selections are ignored while the panel has query loading switched off, so nothing is
        // loaded or tracked.
        if (!queryPanel.queryLoading.enabled) {
            return;
        }
        // we're a specific query so let's load it into the panel...
        ResourceNode fullResource = ResourceCache.INSTANCE.ensureResourceContentIsCached(resource);
        // The cast assumes the cached content is a SavedQuery; any other content makes this line
        // throw a ClassCastException before the usage is logged.
        queryPanel.queryLoading.loader.accept((SavedQuery) fullResource.getContent());
        UsageTracker.INSTANCE.logBookmarkApplied(BookmarkSource.SQL_TAB, BookmarkTrigger.LOAD_QUERY_BUTTON);
    }

}
