package t3.utils.gui.dialogs.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A page of the preferences dialog. The page builds its widgets in {@link #createContents} when
 * made, shows the stored settings in {@link #loadSettings()}, checks its fields in
 * {@link #validate()} and writes them in {@link #save()}. The texts of its labelled widgets are
 * recorded, so the dialog can find pages by what they show.
 */
public abstract class PanelBase {

    /** The page's top widget, set by {@link #createContents}. */
    protected Control control;

    private final Composite container;
    private final List<Pair<String, ? extends Control>> searchables = new ArrayList<>();

    protected PanelBase(Composite parent) {
        this(parent, true);
    }

    /** Without {@code build}, the subclass calls {@link #createContents} itself once its fields are set. */
    protected PanelBase(Composite parent, boolean build) {
        this.container = parent;
        // createContents runs inside this constructor, before the subclass's field initializers. A
        // subclass that needs its fields there passes false and calls it itself.
        if (build) {
            createContents(parent);
        }
    }

    protected abstract void createContents(Composite parent);

    protected abstract void loadSettings();

    public abstract void save();

    /** Shows the stored settings again. */
    public void refresh() {
        // Reloads from storage, discarding values entered but not saved.
        loadSettings();
    }

    /** The first problem with the entered values, or null when they can be saved. */
    public ValidationError validate() {
        // Accepts any values unless a page overrides it.
        return null;
    }

    public Composite getContainer() {
        return container;
    }

    public Control getControl() {
        return control;
    }

    /** Runs the supplier, which makes a labelled widget, and records its text and widget. */
    protected void addSearchable(Supplier<? extends Pair<String, ? extends Control>> factory) {
        Pair<String, ? extends Control> searchable = factory.get();
        // A null result makes nothing searchable.
        if (searchable != null) {
            searchables.add(searchable);
        }
    }

    /** Whether any recorded text of the page contains the query, ignoring case. */
    public boolean matches(String query) {
        // A blank query matches every page. Locale.ROOT keeps case folding the same in every user
        // locale.
        String q = query.trim().toLowerCase(Locale.ROOT);
        return q.isEmpty() || searchables.stream().anyMatch(p -> p.getFirst().toLowerCase(Locale.ROOT).contains(q));
    }

    protected void addSeparator(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    protected void addVerticalSeparator(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        line.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
    }
}
