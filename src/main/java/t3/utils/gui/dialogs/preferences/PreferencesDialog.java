/*
 * Builds a modal options shell with a search field and a list of page titles on the left, and on
 * the right a stack of page holders with one shown at a time. Each page in PAGES is built once per
 * show, into its own holder. Each search edit rebuilds listed, which maps list rows to page ids,
 * from each page's matches. OK runs saveAll, which checks every page before saving any and closes
 * only on success; Cancel closes without saving. show must run before the other instance methods,
 * since it creates the shell, list and stack they use.
 */
package t3.utils.gui.dialogs.preferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.preferences.pages.AiHelperSettingsPanel;
import t3.utils.gui.dialogs.preferences.pages.ColorSchemesPanel;
import t3.utils.gui.dialogs.preferences.pages.PreferencePageId;
import t3.utils.gui.dialogs.preferences.pages.ProxySettingsPanel;
import t3.utils.gui.licensing.AccountLicensePanel;
import t3.utils.settings.AppSettings;

/**
 * The program's options: a search field and the list of pages on the left, the selected page on
 * the right, and OK and Cancel. OK checks every page, saves them all and writes the settings
 * file; a page that fails its check is shown with the problem.
 */
public class PreferencesDialog {

    /** The pages in this build, in list order. */
    static final Map<PreferencePageId, Function<Composite, PanelBase>> PAGES = new LinkedHashMap<>();

    static {
        // The insertion order of this map is the list order, so it decides which page is first and
        // which page is used when the requested one is missing.
        PAGES.put(PreferencePageId.PROXY, ProxySettingsPanel::new);
        PAGES.put(PreferencePageId.COLORS, ColorSchemesPanel::new);
        PAGES.put(PreferencePageId.AIHELPER, AiHelperSettingsPanel::new);
        PAGES.put(PreferencePageId.INTELLISHELL, t3.utils.connman.shellprefs.IntelliShellPreferencesPage::new);
        // The account page gets a callback that ignores account changes and one that lays out its
        // holder and all descendants again, so its content can resize after a change.
        PAGES.put(PreferencePageId.ACCOUNT, parent -> new AccountLicensePanel(parent, account -> { }, () -> parent.layout(true, true)));
    }

    private final Shell parent;
    private Shell shell;
    /**
     * Every built page by id, in PAGES order; saveAll walks it in that order, so the first page
     * that fails its check is the one shown.
     */
    private final Map<PreferencePageId, PanelBase> pages = new LinkedHashMap<>();
    /**
     * The ids of the list's rows, index for index: fillList refills it together with the list, and
     * the selection listener looks up the chosen row here.
     */
    private final List<PreferencePageId> listed = new ArrayList<>();
    private org.eclipse.swt.widgets.List pageList;
    private StackLayout stack;

    public PreferencesDialog(Shell parent) {
        this.parent = parent;
    }

    /** Opens the dialog on the given page (the first one when this build lacks it) and waits. */
    public static void open(Shell parent, PreferencePageId page) {
        new PreferencesDialog(parent).show(page, true);
    }

    /** Opens the dialog; when {@code block} is set, returns only after it is closed. */
    public void show(boolean block) {
        show(PreferencePageId.PROXY, block);
    }

    public void show(PreferencePageId first, boolean block) {
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText("Options");
        shell.setLayout(new GridLayout(2, false));

        Composite left = new Composite(shell, SWT.NONE);
        GridLayout leftLayout = new GridLayout(1, false);
        leftLayout.marginWidth = 0;
        left.setLayout(leftLayout);
        left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        Text search = new Text(left, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        search.setMessage("Search");
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        pageList = new org.eclipse.swt.widgets.List(left, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
        listData.widthHint = 150;
        pageList.setLayoutData(listData);

        Composite pageArea = new Composite(shell, SWT.NONE);
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stack = new StackLayout();
        pageArea.setLayout(stack);
        for (Map.Entry<PreferencePageId, Function<Composite, PanelBase>> entry : PAGES.entrySet()) {
            // Each page gets its own holder, which is what the stack shows; getContainer returns
            // this holder, so showPage raises the whole page.
            Composite holder = new Composite(pageArea, SWT.NONE);
            holder.setLayout(new GridLayout(1, false));
            pages.put(entry.getKey(), entry.getValue().apply(holder));
        }
        // Runs with an empty query, which every page matches, so all pages are listed and the
        // first one is shown.
        fillList("");
        // Every edit filters the list again and shows the first match; when nothing matches, the
        // list is empty and the page on show stays as it was.
        search.addListener(SWT.Modify, e -> fillList(search.getText()));
        pageList.addListener(SWT.Selection, e -> {
            // getSelectionIndex gives -1 when no row is selected, and that case does nothing.
            int index = pageList.getSelectionIndex();
            if (index >= 0) {
                showPage(listed.get(index));
            }
        });

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new GridLayout(2, true));
        Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, e -> {
            // When a page fails its check, the shell stays open with that page and its problem in
            // view.
            if (saveAll()) {
                shell.close();
            }
        });
        Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancel.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(ok);

        // A first page missing from this build falls back to the first listed one; at this point
        // listed holds every page, since the search is still empty.
        showPage(pages.containsKey(first) ? first : listed.get(0));
        shell.setSize(860, 640);
        shell.open();
        if (block) {
            Display display = shell.getDisplay();
            // The usual SWT loop dispatches pending events and sleeps when none are waiting, until
            // OK or Cancel closes and disposes the shell.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    /** Lists the pages whose texts contain the query. */
    private void fillList(String query) {
        // Ids and rows are cleared and refilled together, so row i always stands for
        // listed.get(i).
        listed.clear();
        pageList.removeAll();
        for (Map.Entry<PreferencePageId, PanelBase> entry : pages.entrySet()) {
            if (entry.getValue().matches(query)) {
                listed.add(entry.getKey());
                pageList.add(entry.getKey().getTitle());
            }
        }
        // Example: a word found only on the colours page leaves one row, and that page is shown.
        if (!listed.isEmpty()) {
            showPage(listed.get(0));
        }
    }

    private void showPage(PreferencePageId id) {
        // The holders' parent must be laid out again before the new top control appears.
        stack.topControl = pages.get(id).getContainer();
        stack.topControl.getParent().layout(true, true);
        // A page filtered out of the list can still be shown, with no row selected; saveAll does
        // this when the failing page is hidden by the search.
        int index = listed.indexOf(id);
        if (index >= 0) {
            pageList.setSelection(index);
        }
    }

    /**
     * Checks every page; if one fails, shows it with the problem and saves nothing. Otherwise
     * saves every page and writes the settings file.
     */
    boolean saveAll() {
        // Every check runs before any save, so a failure leaves the stored settings untouched.
        for (Map.Entry<PreferencePageId, PanelBase> entry : pages.entrySet()) {
            ValidationError error = entry.getValue().validate();
            if (error != null) {
                showPage(entry.getKey());
                MessageBoxes.showError(shell, error.title, error.description);
                error.focus();
                return false;
            }
        }
        // Each page saves first; the settings file is then written once, after all pages have
        // saved.
        pages.values().forEach(PanelBase::save);
        AppSettings.getInstance().save();
        return true;
    }

    public PanelBase getPage(PreferencePageId id) {
        return pages.get(id);
    }

    public Shell getShell() {
        return shell;
    }
}
