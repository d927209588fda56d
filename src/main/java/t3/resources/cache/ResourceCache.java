package t3.resources.cache;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.savedquery.SavedQueries;
import t3.resources.ResourceNode;

/** Reads the content of saved resources when it is first needed. */
public final class ResourceCache {

    public static final ResourceCache INSTANCE = new ResourceCache();

    private ResourceCache() {
    }

    /** The resource with its content read (a query's content is a SavedQuery). */
    public ResourceNode ensureResourceContentIsCached(ResourceNode resource) {
        // Folders have no content, and a node that is already loaded is not read again.
        if (resource.getContent() == null && !resource.isFolder()) {
            try {
                resource.setContent(SavedQueries.getRepository().load(resource));
            } catch (java.io.IOException | RuntimeException e) {
                // A failed read is only logged and the content stays null, so the next call tries
                // again. Callers must allow a null content.
                Logger.error(e, "Saved query {} could not be read", resource);
            }
        }
        return resource;
    }
}
