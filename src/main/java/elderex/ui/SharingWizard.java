/*
 * Runs the sharing flow selected by the model's mode. Finishing in NEW mode validates the name
 * page, creates the folder, sends permissions and then copies resources, stopping at the first
 * step that fails. COPY mode only copies, and ACCESS mode only sends the members' permissions. A
 * RuntimeException in any of these steps is logged and shown, and the wizard stays open.
 */
package elderex.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.pmw.tinylog.Logger;

import app.sharing.ui.ResolveCopyConflictDialog;
import folder.sharing.CopyResourcesPage;
import folder.sharing.FolderSharePage;
import folder.sharing.NewFolderSharePage;
import t3.sharing.SharedFolder;
import t3.sharing.api.SharingApi;
import t3.sharing.ui.model.SharedFolderItem;
import t3.sharing.ui.model.SharedResource;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.transfer.BaseWizardPage;
import t3.utils.gui.wizard.ItemHelper;

/**
 * The wizard of a shared folder. A new folder is named and gets its members (NewFolderSharePage),
 * then the resources to copy into it (CopyResourcesPage); an existing folder gets resources copied
 * into it, name clashes resolved by the user, or its members changed (LastWizardPage).
 */
class SharingWizard extends Wizard {

    final FolderModel model;
    private NewFolderSharePage namePage;
    private CopyResourcesPage copyPage;
    private LastWizardPage accessPage;

    SharingWizard(FolderModel model) {
        this.model = model;
        // COPY and ACCESS read the folder's name here, so the model must already hold a folder in
        // those modes; NEW starts without one.
        switch (model.getMode()) {
            case NEW -> setWindowTitle("Create shared folder");
            case COPY -> setWindowTitle("Copy resources to " + model.getSharedFolder().getName());
            default -> setWindowTitle("Access to " + model.getSharedFolder().getName());
        }
    }

    @Override
    public void addPages() {
        // ACCESS returns after adding its single page, so namePage and copyPage stay null in that
        // mode.
        if (model.getMode() == FolderModel.Mode.ACCESS) {
            accessPage = new LastWizardPage(this, model.getSharedFolder());
            accessPage.setTitle(model.getSharedFolder().getName());
            accessPage.setDescription("The members of the shared folder and their access.");
            addPage(accessPage);
            return;
        }
        if (model.getMode() == FolderModel.Mode.NEW) {
            namePage = new NewFolderSharePage() {
            };
            namePage.setTitle("New shared folder");
            namePage.setDescription("Name the folder and invite the people to share it with.");
            addPage(namePage);
        }
        copyPage = new CopyResourcesPage() {
        };
        copyPage.setTitle("Copy resources");
        copyPage.setDescription("Choose the connections and queries to copy into the shared folder.");
        addPage(copyPage);
    }

    @Override
    public boolean canFinish() {
        // Only BaseWizardPage pages are asked, and every one of them must agree before the wizard
        // can finish. Any other kind of page never blocks finishing.
        for (IWizardPage page : getPages()) {
            if (page instanceof BaseWizardPage p && !p.canFinish()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean performFinish() {
        try {
            switch (model.getMode()) {
                case NEW:
                    String error;
                    try {
                        // validate reports a problem either as a returned message or by throwing
                        // ItemHelper. Both end up in error, where null means the input is fine.
                        error = namePage.validate();
                    } catch (ItemHelper e) {
                        error = e.getMessage();
                    }
                    if (error != null) {
                        MessageBoxes.showError(getShell(), getWindowTitle(), error);
                        // Returning false keeps the wizard open so the user can correct the
                        // entries.
                        return false;
                    }
                    SharedFolder folder = SharingApi.createFolder(namePage.getFolderName());
                    // The new folder goes into the model before permissions and copies are sent,
                    // so the model names the folder even if a later step fails.
                    model.setSharedFolder(folder);
                    // Because of &&, resources are copied only after applyPermissions returns
                    // true. Permission problems passed to the callback are logged as warnings.
                    return FolderSharePage.applyPermissions(folder, namePage.getUsers(), e -> Logger.warn("Permissions not sent: {}", e), getShell())
                            && copyResources(folder);
                case COPY:
                    return copyResources(model.getSharedFolder());
                default:
                    return FolderSharePage.applyPermissions(model.getSharedFolder(), accessPage.getUsers(),
                            e -> Logger.warn("Permissions not sent: {}", e), getShell());
            }
        } catch (RuntimeException e) {
            // Any runtime failure in the steps above is logged, shown under the window title, and
            // answered with false so the dialog does not close.
            Logger.error(e, "Team sharing failed");
            MessageBoxes.showError(getShell(), getWindowTitle(), e.getMessage());
            return false;
        }
    }

    /**
     * Copies the checked resources into the folder. Those whose name and kind the folder already
     * holds are resolved by the user: the folder's resource kept, replaced, or the copy saved under
     * another name; false when the user cancels.
     */
    private boolean copyResources(SharedFolder folder) {
        // The sources are the copy page's selected resources, passed through normalize before any
        // matching.
        Collection<SharedResource> sources = CopyResourcesPage.normalize(new ArrayList<SharedResource>(copyPage.getSelectedResources().values()));
        if (sources.isEmpty()) {
            // With nothing selected, the method returns at once, before the folder's resources are
            // fetched.
            return true;
        }
        SharedFolderItem top = new SharedFolderItem(folder.getName());
        List<SharedResource> existing = SharingApi.getResources(folder);
        // Only the folder's top-level resources, those with no parent id, are compared, because
        // the item built here stands for the folder's root and the copies are placed directly
        // under it.
        existing.stream().filter(r -> r.getParentId() == null).forEach(top::addChild);
        List<Pair<SharedResource, SharedResource>> conflicts = new ArrayList<>();
        for (SharedResource source : sources) {
            source.setFolder(folder);
            source.setParent(top);
            // Each source is placed under the root before matching. Only its first matching
            // existing resource is recorded, which gives at most one conflict per source.
            top.getChildren().stream().map(SharedResource.class::cast).filter(source::matches).findFirst()
                    .ifPresent(clash -> conflicts.add(new Pair<>(source, clash)));
        }
        List<UUID> clashing = new ArrayList<>(conflicts.stream().map(p -> p.getSecond().getId()).toList());
        // The dialog opens even when the conflict list is empty. Cancelling it returns false
        // before anything is deleted or sent.
        ResolveCopyConflictDialog dialog = new ResolveCopyConflictDialog(getShell(), clashing, conflicts);
        if (dialog.open() != Window.OK) {
            return false;
        }
        List<SharedResource> copies = new ArrayList<>(sources);
        // For each conflict, a saved copy name renames the source, which is still added. A chosen
        // overwrite deletes the folder's resource first. Otherwise the source is dropped and the
        // folder's resource is kept; for example, with A and B checked and A's clash kept, only B
        // is sent. Copy names are keyed by getId, while overwrite targets are keyed by getUuid.
        for (Pair<SharedResource, SharedResource> conflict : conflicts) {
            SharedResource clash = conflict.getSecond();
            String copyName = dialog.getSavedCopyNames().get(clash.getId());
            if (copyName != null) {
                conflict.getFirst().setName(copyName);
            } else if (dialog.getOverwriteTargets().containsKey(clash.getUuid())) {
                SharingApi.deleteResource(folder, clash.getUuid());
            } else {
                copies.remove(conflict.getFirst());
            }
        }
        // All remaining copies go in one call, after every overwrite deletion has been made.
        SharingApi.addResources(folder, copies);
        return true;
    }
}
