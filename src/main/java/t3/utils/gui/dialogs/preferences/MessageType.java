package t3.utils.gui.dialogs.preferences;

import t3.utils.gui.icons.IconName;

/** Kinds of notes shown on preferences pages, with their icons. */
public enum MessageType {
    /**
     * Each kind names the icon its panel loads.
     */
    INFO(IconName.Info), WARNING(IconName.Warning), ERROR(IconName.Error);

    private final IconName icon;

    MessageType(IconName icon) {
        this.icon = icon;
    }

    public IconName getIcon() {
        return icon;
    }
}
