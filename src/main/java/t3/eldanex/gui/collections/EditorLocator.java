/*
 * Finds an already open tab that shows a given connection, database and collection, and opens new
 * collection editor tabs. locateEditor walks TabManager's live tabs and keeps those whose content
 * is of the requested class. It matches them against the key by connection settings id, database
 * name and collection name, and returns the first match as a pair of tab item and view.
 */
package t3.eldanex.gui.collections;

import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.CollectionEditor;
import t3.eldanex.gui.ResultsView;
import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.connman.Connection;
import t3.utils.tree.EditorKey;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;

public class EditorLocator {

  public static Pair locateEditor(Shell workAreaShell, Class itemContentClass, EditorKey key) {
    if (workAreaShell.isDisposed()) {
      return null;
    }
    // A key whose connection settings have no id cannot match any tab, so the search is skipped.
    var settingsId = key.getConnection().getSettings().getId();
    if (settingsId == null) {
      return null;
    }
    List<ManagedTabItem> items = TabManager.getLiveItems();
    for (ManagedTabItem item : items) {
      ResultsView found = findEditor(item, itemContentClass, key);
      if (found != null) {
        return new Pair(item, found);
      }
    }
    return null;
  }

  private static ResultsView findEditor(ManagedTabItem item, Class itemContentClass, EditorKey key) {
    TabContentComposite content = item.getContent();
    if (! itemContentClass.isInstance(content)) {
      return null;
    }
    // The cast needs itemContentClass to be ResultsView or a subtype, otherwise it throws
    // ClassCastException.
    ResultsView instance = (ResultsView) content;
    if (instance.getConnection() == null) {
      return null;
    }
    if (matchesEditor(key, instance)) {
      return instance;
    }
    return null;
  }

  private static boolean matchesEditor(EditorKey key, ResultsView instance) {
    return Objects.equals(instance.getConnection().getSettings().getId(), key.getConnection().getSettingsId())
        && Objects.equals(key.getDatabaseName(), instance.getDatabaseName()) && Objects.equals(key.getCollectionName(), instance.getCollectionName());
  }

  public static CollectionEditor openCollectionTab(TabManager tabManager, String entityName, String databaseName, Connection connection) {
    if (!BundleInfo.checkFeature(AppWindow.getShell(), AppFeature.COLLECTION_TAB)) {
      return null;
    }
    // The new tab is added at the end of the active folder and is selected only after the editor
    // has been created in it.
    TabFolderEx folder = tabManager.getActiveFolder();
    ManagedTabItem item = tabManager.addItemAtEnd(folder);
    item.setShowClose(true);
    CollectionEditor collectionEditor = CollectionEditor.create(folder, AppWindow.getInstance(), connection, item, entityName, databaseName);
    tabManager.selectItem(item);
    return collectionEditor;
  }

}
