/*
 * Asks how to resolve copy conflicts, each a pair of the source being copied and the existing
 * resource of the same name in the target. With one conflict it shows details of both items and
 * three radio choices; with several it offers four, the last enabling a per-item
 * ConflictResolutionTree. The constructor computes a unique copy name for every existing resource
 * up front. okPressed turns the selection into overwriteTargets, savedCopyNames and removals from
 * the caller's resource list. open returns OK at once when there are no conflicts, otherwise the
 * code okPressed set, which stays CANCEL unless a choice was applied.
 */
package app.sharing.ui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.query.BookmarkPreview;
import t3.eldanex.gui.query.QueryType;
import t3.sharing.ConnectionType;
import t3.sharing.FolderId;
import t3.sharing.ResourceItem;
import t3.sharing.ui.model.SharedFolderItem;
import t3.sharing.ui.model.SharedResource;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.Messages;
import t3.utils.connman.DatabaseConnection;
import t3.utils.gui.dialogs.TreeViewerBase;
import t3.utils.gui.icons.IconLoader;
import app.utils.NameUtils;

/**
 * Dialog for resolving copy conflicts when users copy resources
 * that already exist in the target folder.
 */
public class ResolveCopyConflictDialog extends TreeViewerBase {
    
    /**
     * Each pair holds the source first and the existing target resource second.
     */
    private final List<Pair<SharedResource, SharedResource>> conflicts;
    /**
     * Sources already given an overwrite; a later conflict from the same source is saved as a copy
     * instead of overwriting a second target.
     */
    private Set<SharedResource> sources = new HashSet<>();
    /**
     * The caller's list, changed in place when existing resources are kept, so it must be
     * modifiable.
     */
    private final List<UUID> resources;
    /**
     * Keyed by the existing resource's UUID and filled for every conflict in the constructor.
     */
    private final Map<UUID, String> copyNamesById = new HashMap<>();
    /**
     * Maps an existing resource's UUID string to the UUID string of the source that replaces it.
     */
    private final Map<String, String> overwriteTargets = new HashMap<>();
    /**
     * Holds only the entries of copyNamesById whose conflicts were resolved by saving a copy.
     */
    private final Map<UUID, String> savedCopyNames = new HashMap<>();
    
    private Button keepExistingButton;
    private Button overwriteButton;
    private Button saveCopiesButton;
    private Button chooseEachButton;
    
    private ConflictResolutionTree conflictTree;
    
    /**
     * Separate from the base dialog's own code: it starts as CANCEL and becomes OK only when
     * okPressed applies a choice.
     */
    private int returnCode = CANCEL;

    /**
     * Constructor.
     * 
     * @param parentShell   the parent shell
     * @param resources     the list of resource IDs being copied
     * @param conflicts     the list of conflict pairs (source, existing)
     */
    public ResolveCopyConflictDialog(Shell parentShell, List<UUID> resources, List<Pair<SharedResource, SharedResource>> conflicts) {
        super(parentShell);
        this.setDialogSize(470, -1);
        this.resources = resources;
        this.conflicts = conflicts;
        // UUID.fromString throws IllegalArgumentException if an existing resource's UUID string is
        // malformed, which would fail construction.
        conflicts.forEach(pair -> copyNamesById.put(parseResourceUuid(pair.getSecond()), buildCopyName(pair)));

        this.setDialogTitle(Messages.pluralize("Resolve copy conflict", conflicts.size()));

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        
        int conflictCount = conflicts.size();
        
        // Zero conflicts never reach here, because open returns before showing the dialog.
        if (conflictCount == 1) {
            createSingleConflictControls(container);
        } else {
            createMultipleConflictControls(container);
        }
        
        return container;
    }

    /**
     * Create controls for resolving multiple conflicts.
     */
    private void createMultipleConflictControls(Composite container) {
        Label message = this.addLabel(container, String.format("The target folder already contains %s resources with the same name. What would you like to do? \n", conflicts.size()));

        keepExistingButton = new Button(container, SWT.RADIO);
        keepExistingButton.setText(ConflictResolution.KEEP_EXISTING.getTextToDisplayMultiple());
        // Keep existing is preselected, so pressing OK without changing anything keeps every
        // existing resource.
        keepExistingButton.setSelection(true);
        
        overwriteButton = new Button(container, SWT.RADIO);
        overwriteButton.setText(ConflictResolution.OVERWRITE_ALL.getTextToDisplayMultiple());

        
        saveCopiesButton = new Button(container, SWT.RADIO);
        saveCopiesButton.setText(ConflictResolution.SAVE_AS_COPIES.getTextToDisplayMultiple());
        
        chooseEachButton = new Button(container, SWT.RADIO);
        chooseEachButton.setText("Let me choose for each resource");
        
        Composite treeCompositeSection = createSection(container, true);
        conflictTree = new ConflictResolutionTree(treeCompositeSection, conflicts);
        // The tree is always created but starts disabled; SWT radio buttons fire Selection on both
        // select and deselect, so the listener keeps it enabled only while choose-each is
        // selected.
        conflictTree.setEnabled(chooseEachButton.getSelection());
        chooseEachButton.addListener(SWT.Selection, e-> conflictTree.setEnabled(chooseEachButton.getSelection()));

    }

    /**
     * Create controls for resolving single conflict.
     */
    private void createSingleConflictControls(Composite container) {
        Pair<SharedResource, SharedResource> pair = conflicts.get(0);
        // join waits for both items to load before any control is built.
        ResourceItem source = pair.getFirst().loadItem().join();
        ResourceItem existing = pair.getSecond().loadItem().join();
        
        Label message = new Label(container, SWT.WRAP);
        message.setText("The target folder already contains a resource called " + source.getName() + ". What would you like to do? \n");
        message.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        keepExistingButton = new Button(container, SWT.RADIO);
        keepExistingButton.setText(ConflictResolution.KEEP_EXISTING.getTextToDisplay());
        keepExistingButton.setSelection(true);

        addResourceDetails(container, source);

        overwriteButton = new Button(container, SWT.RADIO);
        // Folder sources get the folder wording for combining the structure.
        overwriteButton.setText(source.isFolder() ? ConflictResolution.OVERWRITE_ALL.getTextToDisplayFolder() : ConflictResolution.OVERWRITE_ALL.getTextToDisplay());

        addResourceDetails(container, existing);
        
        saveCopiesButton = new Button(container, SWT.RADIO);
        saveCopiesButton.setText(ConflictResolution.SAVE_AS_COPIES.getTextToDisplay());

        Composite messageSection = createSection(container, false);
        Label resultMessage = new Label(messageSection, SWT.WRAP);
        // Looks up the copy name by the loaded existing item's UUID, the same key the constructor
        // stored for pair.getSecond().
        resultMessage.setText("Your version will be saved as " + this.copyNamesById.get(parseItemUuid(existing)));
        resultMessage.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    }

    private UUID parseResourceUuid(SharedResource res) {
        return UUID.fromString(res.getUuid());
    }

    private UUID parseItemUuid(ResourceItem res) {
        return UUID.fromString(res.getUuid());
    }

    /**
     * The 22-pixel left margin indents the section under the radio buttons, and vertSpaceAvailable
     * decides whether it grabs extra height.
     */
    private Composite createSection(Composite container, boolean vertSpaceAvailable)  {
        var sectionComposite = new Composite(container, SWT.NONE);
        sectionComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, vertSpaceAvailable).create());
        sectionComposite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(22, 0, 0, 0).create());
        return sectionComposite;
    }

    /**
     * Add resource details section showing conflicting resource info.
     */
    private void addResourceDetails(Composite container, ResourceItem resourceName)  {
        Composite borderSection = createSection(container, true);

        Composite composite = new Composite(borderSection, SWT.BORDER);
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        composite.setLayout(GridLayoutBuilder.fillDefaults().create());

        Composite backgroundSection = new Composite(composite, SWT.NONE);
        backgroundSection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        backgroundSection.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).numColumns(2).create());

        var icon = new Label(backgroundSection, SWT.NONE);
        icon.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).create());
        icon.setImage(IconLoader.getImage(resourceName.getIcon()));

        Composite descriptionSection = new Composite(backgroundSection, SWT.NONE);
        descriptionSection.setLayoutData(GridDataBuilder.fillDefaults().create());
        descriptionSection.setLayout(GridLayoutBuilder.fillDefaults().create());

        Consumer<String> displayDetailsFn = v -> addLabel(descriptionSection, v);
        
        String lastModified = resourceName.getLastModifiedText();
        // Empty text becomes "unknown" here, but only the database branch uses this label.
        String modifiedLabel = lastModified.isEmpty() ? "unknown" : lastModified;

        if (resourceName.isFolder() || resourceName.getType() == ConnectionType.BOOKMARK) {
            // A Bookmark shows its query type description; any other item reaching this line, such
            // as a folder, is labelled as a connection folder.
            displayDetailsFn.accept("Type: " + (resourceName instanceof Bookmark ? QueryType.fromAbstractHistoryItemType(((Bookmark)resourceName).getHistoryItemType()).getDescription() : "Connection folder"));
            displayDetailsFn.accept("Last Modified: " + resourceName.getLastModifiedText());
        }

        // Folders stop after the type and date lines.
        if (resourceName.isFolder())
            return;

        // Types not listed add nothing further.
        switch (resourceName.getType()) {
            case MONGODB_CONNECTION:
            case SQL_CONNECTION:
                if (resourceName instanceof DatabaseConnection) {
                    DatabaseConnection dbConn = (DatabaseConnection) resourceName;
                    String  securityInfo = dbConn.getSecurityDescription();
                    displayDetailsFn.accept("DB Server: " + dbConn.getServerAddress());
                    displayDetailsFn.accept("Security: " + (securityInfo.isEmpty() ? "none" : securityInfo));
                    displayDetailsFn.accept("Last Modified: " + modifiedLabel);
                } else 
                    return;
                break;
            case BOOKMARK:
                // The preview goes into the bordered composite below the icon row, not into the
                // description column.
                Composite bookmarkComposite = new Composite(composite, SWT.NONE);
                bookmarkComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
                bookmarkComposite.setLayout(GridLayoutBuilder.fillDefaults().create());
                new BookmarkPreview(bookmarkComposite).show((Bookmark)resourceName);
                break;
        }


    }

    @Override
    public int open() {
        // Without conflicts the dialog is never shown, both result maps stay empty and the
        // resource list is left untouched.
        if (conflicts.isEmpty())
            return OK;
        
        // The base open result is ignored in favour of the code okPressed set.
        super.open();
        return returnCode;
    }

    @Override
    protected void okPressed() {
        // Overwrite example: source S conflicts with existing A and then B. The first pair records
        // A→S and adds S to sources; the second finds S already used and saves B under its copy
        // name.
        if (overwriteButton.getSelection()) {
            returnCode = OK;
            conflicts.forEach(pair -> {
                // a source that already overwrites another resource is saved as a copy instead
                if (sources.contains(pair.getFirst())) {
                    UUID id = parseResourceUuid(pair.getSecond());
                    savedCopyNames.put(id, copyNamesById.get(id));
                } else
                    overwriteTargets.put(pair.getSecond().getUuid(), pair.getFirst().getUuid());
                sources.add(pair.getFirst());
            });
        } else if (saveCopiesButton.getSelection()) {
            returnCode = OK;
            conflicts.forEach(pair -> {
                UUID id = parseResourceUuid(pair.getSecond());
                savedCopyNames.put(id, copyNamesById.get(id));
            });
        } else if (chooseEachButton != null && chooseEachButton.getSelection() && conflictTree != null) {
            returnCode = OK;
            Map<String, ConflictResolution> resMap = conflictTree.getResolutions();
            conflicts.forEach(pair -> {
                    UUID resourceId = parseResourceUuid(pair.getSecond());
                    String uuid = pair.getFirst().getUuid();
                    // Choices are keyed by the source's UUID string, and conflicts the user never
                    // edited default to keeping the existing resource.
                    ConflictResolution res = resMap.getOrDefault(uuid, ConflictResolution.KEEP_EXISTING);
                    switch(res) {
                        case SAVE_AS_COPIES:
                        savedCopyNames.put(resourceId, copyNamesById.get(resourceId));
                        break;
                        case OVERWRITE_ALL:
                        if (sources.contains(pair.getFirst())) {
                            UUID id = parseResourceUuid(pair.getSecond());
                            savedCopyNames.put(id, copyNamesById.get(id));
                        } else
                            overwriteTargets.put(pair.getSecond().getUuid(), uuid);
                        sources.add(pair.getFirst());
                        break;
                        // Covers KEEP_EXISTING and CANCEL: the existing resource's UUID is dropped
                        // from the caller's list.
                        default:
                        resources.remove(resourceId);
                        break;
                    }
            });
        } else if (keepExistingButton.getSelection()) {
            // Keeping the existing resources drops them from the shared resource list.
            returnCode = OK;
            // Removes the existing resource's UUID, the same removal the choose-each default
            // branch makes.
            conflicts.forEach(pair -> resources.remove(parseResourceUuid(pair.getSecond())));
        }
        
        // Runs even when no branch matched, so the dialog closes but returnCode stays CANCEL.
        super.okPressed();
    }

    /**
     * Collects the names of the siblings in the source's parent whose folder node belongs to the
     * source's root folder; items without a folder node are left out. NameUtils.makeUnique then
     * derives a name from the existing resource's name that differs from those names.
     */
    private String buildCopyName(Pair<SharedResource, SharedResource> pair) {
        SharedFolderItem destination = pair.getFirst().getParent();
        String baseName = pair.getSecond().getName();
        FolderId rootFolder = pair.getFirst().getFolder().getFolderId();
        
        List<String> otherNames = destination.getChildren()
                .stream()
                .filter(item -> {
                    if (item instanceof SharedResource) {
                        SharedResource sfItem = (SharedResource) item;
                        return sfItem.getFolderNode() != null && sfItem.getFolderNode().getFolder().getFolderId().equals(rootFolder);
                    }
                    return false;
                })
                .map(SharedFolderItem::getName)
                .toList();

        return NameUtils.makeUnique(baseName, otherNames);
    }

    /**
     * Returns the live map, which is filled only after OK is pressed.
     */
    public Map<String, String> getOverwriteTargets() {
        return overwriteTargets;
    }

    public Map<UUID, String> getSavedCopyNames() {
        return savedCopyNames;
    }
}
