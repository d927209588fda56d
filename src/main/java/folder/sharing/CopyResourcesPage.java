/*
 * Builds a wizard page that shows one ShareAccessPage per resource kind in tabs, collects what the
 * user checked, and tidies resource collections before copying. createContents registers tab
 * factories that store each page in a field. getSelectedResources later reads those fields, merges
 * their checked maps and records per-type counts, which getResourceCounts returns. The static
 * normalize calls remapIds repeatedly to fold matching siblings into one and move their children
 * under the survivor, then runs name deduplication for each category.
 */
package folder.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.sharing.ConnectionType;
import t3.sharing.ui.model.SharedResource;
import elderex.ui.ShareAccessPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.TabbedPane;
import app.utils.FeatureFlag;
import t3.utils.gui.FontKey;
import t3.utils.gui.transfer.BaseWizardPage;
import t3.utils.gui.FontManager;
import app.utils.NameUtils;

/**
 * A wizard page for selecting resources to be copied to folder
 */
public class CopyResourcesPage extends BaseWizardPage {
	/**
	 * Each page field stays null until its tab factory runs, and taskPage also stays null when the
	 * shareable-tasks flag is off, which is why every reader checks for null.
	 */
	private ShareAccessPage mongoPage;
	private ShareAccessPage sqlPage;
	private ShareAccessPage taskPage;
	private ShareAccessPage bookmarkPage;
	/**
	 * Filled as a side effect of getSelectedResources and keyed by the type's description; a type
	 * gets an entry only when it had at least one checked resource.
	 */
	private Map<String, Integer> countsByType = new HashMap<>();

	protected CopyResourcesPage() {
		super("");
	}

	@Override
	protected void createContents(Composite page) {
		Label titleLabel = new Label(page, SWT.NONE);
		titleLabel.setFont(FontManager.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay()));
		titleLabel.setText("Copy resources to the shared folder");
		titleLabel.setLayoutData(GridDataBuilder.create()
				.grab(true, false).build());

		Label helpLabel = new Label(page, SWT.NONE);
		helpLabel.setText("Select the resources to be copied to the shared folder.");
		helpLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		TabbedPane tabFolder = new TabbedPane(page, true);
		tabFolder.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());

		tabFolder.addTab("Connections", SwtUtils.createTabContent(tabFolder, this::createMongoPage));
		tabFolder.addTab("SQL Connections", SwtUtils.createTabContent(tabFolder, this::createSqlPage));

		if (FeatureFlag.SHAREABLE_TASKS.isEnabled()) {
			tabFolder.addTab("Tasks", SwtUtils.createTabContent(tabFolder, this::createTaskPage));
		}

		tabFolder.addTab("Queries", SwtUtils.createTabContent(tabFolder, this::createBookmarkPage));
	}

	/**
	 * Turns off deferred layout on each page that was built; pages that were never created are
	 * skipped.
	 */
	public void enableLayouts() {
		if (mongoPage != null)
		{
			mongoPage.setLayoutDeferred(false);
		}
		if (sqlPage != null) {
			sqlPage.setLayoutDeferred(false);
		}
		if (taskPage != null) {
			taskPage.setLayoutDeferred(false);
		}
		if (bookmarkPage != null) {
			bookmarkPage.setLayoutDeferred(false);
		}
	}

	private Composite createMongoPage(Composite panel) {
		mongoPage = new ShareAccessPage(panel, ConnectionType.MONGODB_CONNECTION);
		return mongoPage;
	}

	private Composite createSqlPage(Composite panel) {
		sqlPage = new ShareAccessPage(panel, ConnectionType.SQL_CONNECTION);
		return sqlPage;
	}

	private Composite createTaskPage(Composite panel) {
		taskPage = new ShareAccessPage(panel, ConnectionType.TASK);
		return taskPage;
	}

	private Composite createBookmarkPage(Composite panel) {
		bookmarkPage = new ShareAccessPage(panel, ConnectionType.BOOKMARK);
		return bookmarkPage;
	}

	/**
	 * Always false, so the wizard cannot move forward from this page.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	@Override
	public boolean canFinish() {
		return super.canFinish();
	}

	/**
	 * Entries from later tabs overwrite earlier ones with an equal key, because all are merged
	 * into one map with putAll. Call this before getResourceCounts, which returns only what this
	 * method recorded.
	 */
	public Map getSelectedResources() {
		Map copyResources = new HashMap<>();
		if (mongoPage != null) {
			final Map checkedConnections = mongoPage.getCheckedResources();
			copyResources.putAll(checkedConnections);
			if (!checkedConnections.isEmpty()) {
				countsByType.put(ConnectionType.MONGODB_CONNECTION.getDescription(),
						checkedConnections.size());
			}
		}
		if (sqlPage != null) {
			final Map checkedConnections = sqlPage.getCheckedResources();
			copyResources.putAll(checkedConnections);
			if (!checkedConnections.isEmpty()) {
				countsByType.put(ConnectionType.SQL_CONNECTION.getDescription(), checkedConnections.size());
			}
		}
		if (taskPage != null) {
			final Map checkedConnections = taskPage.getCheckedResources();
			copyResources.putAll(checkedConnections);
			if (!checkedConnections.isEmpty()) {
				countsByType.put(ConnectionType.TASK.getDescription(), checkedConnections.size());
			}
		}
		if (bookmarkPage != null) {
			final Map checkedConnections = bookmarkPage.getCheckedResources();
			copyResources.putAll(checkedConnections);
			if (!checkedConnections.isEmpty()) {
				countsByType.put(ConnectionType.BOOKMARK.getDescription(), checkedConnections.size());
			}
		}
		return copyResources;
	}

	public Map<String, Integer> getResourceCounts() {
		return countsByType;
	}

	public static Collection<SharedResource> normalize(Collection<SharedResource> resources)
	{
		// Merge resources with duplicated IDs until nothing changes.
		Collection<SharedResource> uniqueIds = resources;
		// Each pass can expose new duplicates, because children of merged folders share a parent
		// only after reparenting. For example, if folders A and B under one parent match and each
		// holds a mergeable matching X, pass one keeps one folder and moves the other's X under
		// it, pass two drops one X, and pass three removes nothing, so the loop stops.
		while (true)
		{
			int origSize = uniqueIds.size();
			uniqueIds = remapIds(uniqueIds);
			if (uniqueIds.size() == origSize)
			{
				break;
			}
		}
		// Resolve clashing names within each resource category.
		uniqueIds.stream().collect(Collectors.groupingBy(SharedResource::getCategory))
				.forEach((type, resList) -> NameUtils.makeUnique(resList,
						new ShareLabelProvider()));
		return uniqueIds;
	}

	/**
	 * Within each group of siblings, maps every ID to the first sibling it matches if it is
	 * mergeable, and to itself otherwise. Every resource is then reparented through that map, and
	 * only those mapped to themselves are kept. Parent IDs are changed on the input objects
	 * themselves.
	 */
	private static Collection<SharedResource> remapIds(Collection<SharedResource> resources)
	{
		List<SharedResource> uniqueNames = new ArrayList<>();
		Map<UUID, UUID> idMap = new HashMap<>();
		// Groups by Optional because groupingBy rejects null keys, and resources with no parent
		// have a null parent ID.
		Map<Optional<UUID>, List<SharedResource>> resByFolderId =
				resources.stream().collect(Collectors.groupingBy(res -> Optional.ofNullable(res.getParentId())));

		resByFolderId.values().forEach(groupedResources -> groupedResources
				.forEach(res -> idMap.put(res.getId(), groupedResources.stream()
						.filter(other -> res.isMergeable() && res.matches(other)).map(SharedResource::getId).findFirst()
						.orElse(res.getId()))));
		resources.forEach(resource ->
		{
			UUID parentId = resource.getParentId();
			// A parent ID with no entry in the map is kept unchanged through getOrDefault.
			resource.setParentId(idMap.getOrDefault(parentId, parentId));
			final UUID resourceId = resource.getId();
			if (Objects.equals(resourceId, idMap.get(resourceId))) {
				uniqueNames.add(resource);
			}
		});
		return uniqueNames;
	}
}
