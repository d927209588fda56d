package t3.utils.gui.icons;

/** Message kinds that have an icon of their own. */
public enum IconType {
    /**
     * Each kind names its icon, but getImage(IconType) still returns the placeholder.
     */
    Info(IconName.Info), Warning(IconName.Warning), Error(IconName.Error), Success(IconName.Success);

    private final IconName icon;

    IconType(IconName icon) {
        this.icon = icon;
    }

    public IconName getIcon() {
        return icon;
    }
}
