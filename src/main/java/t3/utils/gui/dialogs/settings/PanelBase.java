package t3.utils.gui.dialogs.settings;

import org.eclipse.swt.widgets.Composite;

/**
 * A preferences page that builds itself once its own fields are set: the subclass's constructor
 * calls {@link #createContents} with {@link #container}. What it offers takes effect at once, so
 * it has nothing to load or save.
 */
public abstract class PanelBase extends t3.utils.gui.dialogs.preferences.PanelBase {

    protected final Composite container;
    /** The page's top composite, set by {@link #createContents}. */
    protected Composite content;

    protected PanelBase(Composite parent) {
        // With false, the subclass constructor rather than the superclass calls createContents,
        // and it does so after container is set.
        super(parent, false);
        this.container = parent;
    }

    @Override
    protected void loadSettings() {
    }

    @Override
    public void save() {
    }

    public abstract void onActivate();

    protected abstract void onDeactivate();
}
