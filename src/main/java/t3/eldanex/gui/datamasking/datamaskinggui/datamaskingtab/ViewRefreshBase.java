package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Helpers for subclasses that refresh the viewer only when a masking asks for it.
 */
public class ViewRefreshBase
{
    protected ViewRefreshBase()
    {
    }

    /**
     * Refreshes the viewer if the provided field masking requires it.<br/> 
     * 
     * @param item Field masking.
     * @param permissions The permission context to query.
     * 
     * @return If the viewer was refreshed.
     */
    protected boolean refreshIfTreeChanged(FieldMasking item, PermissionContext permissions)
    {
        // Both flags trigger a full viewer refresh. The return value tells callers whether a
        // refresh already happened.
        if (item.refreshesTree())
        {
            permissions.viewer().refresh();
            return true;
        }

        return false;
    }

    /**
     * Refreshes the viewer if the provided field masking requires it.
     * 
     * @param item Field masking.
     * @param permissions The permission context to query.
     * 
     * @return If the viewer was refreshed.
     */
    protected boolean refreshIfDetailChanged(FieldMasking item, PermissionContext permissions)
    {
        if (item.refreshesDetail())
        {
            permissions.viewer().refresh();
            return true;
        }

        return false;
    }
}
