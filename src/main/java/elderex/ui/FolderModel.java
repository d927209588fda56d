package elderex.ui;

import t3.sharing.SharedFolder;

/** What a sharing wizard works on: a new shared folder, or copies to or the members of one. */
public class FolderModel {

    /**
     * The wizard reads the folder's name in COPY and ACCESS mode, so those modes need a folder
     * given; only NEW starts without one.
     */
    public enum Mode {
        /** Name a new folder, invite members, copy resources into it. */
        NEW,
        /** Copy resources into the folder. */
        COPY,
        /** See or change who has access to the folder. */
        ACCESS
    }

    private final Mode mode;
    private SharedFolder sharedFolder;

    public FolderModel() {
        this(Mode.NEW, null);
    }

    public FolderModel(Mode mode, SharedFolder sharedFolder) {
        this.mode = mode;
        this.sharedFolder = sharedFolder;
    }

    public Mode getMode() {
        return mode;
    }

    /** The folder; for a new one, set once it is made. */
    public SharedFolder getSharedFolder() {
        return sharedFolder;
    }

    /**
     * This is set by the wizard as soon as a new folder has been made.
     */
    void setSharedFolder(SharedFolder sharedFolder) {
        this.sharedFolder = sharedFolder;
    }
}
