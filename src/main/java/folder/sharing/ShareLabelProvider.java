/*
 * Adapts SharedResource to ReferenceRegistry with the roles swapped. bindId writes the resource
 * name, and idOf reads it. nameOf returns the parent ID, or the inherited token when there is no
 * parent, so registry logic written in terms of IDs operates on names within each parent.
 */
package folder.sharing;

import java.util.UUID;

import t3.sharing.ui.model.SharedResource;
import app.utils.ReferenceRegistry;

class ShareLabelProvider extends ReferenceRegistry {
    protected String getId(SharedResource resource) {
        final UUID uuid = resource.getParentId();
        return uuid == null ? token : uuid.toString();
    }

    protected String getDisplayName(SharedResource resource) {
        return resource.getName();
    }

    protected void setName(SharedResource resource, String name) {
        resource.setName(name);
    }

    @Override
    protected void bindId(Object modelObject, String id) {
        setName((SharedResource) modelObject, id);
    }

    @Override
    protected String idOf(Object modelObject) {
        return getDisplayName((SharedResource) modelObject);
    }

    @Override
    protected String nameOf(Object modelObject) {
        return getId((SharedResource) modelObject);
    }
}
