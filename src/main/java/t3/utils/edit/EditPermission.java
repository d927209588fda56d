package t3.utils.edit;

/**
 * Decides whether an element of a viewer may be edited in place.
 */
public interface EditPermission {

    /**
     * True lets the element be edited in place; false keeps it as shown.
     */
    boolean canEdit(Object element);
}
