package t3.eldanex.gui.index;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * The state of an index build, as the index manager's status bar shows it.
 */
public enum IndexBuildStatus {
	IN_PROGRESS(IconName.Run),
	SUCCESS(IconName.Success),
	FAILED(IconName.Error);

	private final IconName icon;

	IndexBuildStatus(IconName icon) {
		this.icon = icon;
	}

	public Image getIcon() {
		// Looked up on every call; the constant keeps only the name.
		return IconLoader.getImage(icon);
	}
}
