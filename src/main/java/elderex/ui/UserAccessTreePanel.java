/*
 * Shows a share's members and their access levels in a tree, and lets the user change levels or
 * revoke access through cell editing and a context menu. members holds the full list, while
 * memberRows holds what the viewer shows. applyMembers replaces memberRows and the viewer input,
 * so a find narrows the rows without touching members. A revoke is reported through onChange. An
 * optional FindBar in a separate parent drives the filter through the FindTarget methods.
 */
package elderex.ui;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import t3.sharing.AccessLevel;
import app.utils.TreePanel;
import t3.utils.gui.FindBar;
import t3.utils.gui.FindTarget;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.MenuEntry;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.DelegatingLabelProvider;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class UserAccessTreePanel extends TreePanel implements FindTarget {

    
    /**
     * The full, unfiltered list. revokeAccess removes from it directly, so it has to be a
     * modifiable list.
     */
    private java.util.List members;
    final AccessLevel accessLevel;
    
    private FindBar filterBar = null;
    /**
     * The rows currently shown. Starts empty and becomes a filtered subset while a search is
     * active.
     */
    private ShareMember[] memberRows = new ShareMember[0];
    /**
     * Receives the whole member list after a revoke. It stays null until setOnChange is called.
     */
    private Consumer onChange;
    final Image expandIcon = IconLoader.getImage(IconName.ExpandDown);
    final Image deleteIcon = IconLoader.getImage(IconName.Delete);

    public UserAccessTreePanel(Composite parent, AccessLevel accessLevel, List members) {
        this(parent, null, accessLevel, members);
    }
    
    /**
     * setMembers has to run before createColumns, because createColumns returns early while
     * members is null.
     */
    public UserAccessTreePanel(Composite parent, Composite filterParent, AccessLevel accessLevel, List members) {
        super(parent);
        this.accessLevel = accessLevel;
        setMembers(members);
        createColumns();
        if (filterParent != null)
            filterBar = createFilterBar(filterParent);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        treeViewer.getTree().setEnabled(enabled);
    }

    public void setMembers(List members) {
        this.members = members;
        applyMembers(this.members);
        if (!WidgetUtils.isGone(filterBar))
            filterBar.reset();
    }

    /**
     * A null list leaves the current rows in place and returns them. Otherwise the list is copied
     * into a new array, which becomes the viewer input when a viewer exists. The returned array is
     * what find counts.
     */
    public ShareMember[] applyMembers(List members) {
        if (members == null)
            return this.memberRows;
        this.memberRows = (ShareMember[]) members.toArray(ShareMember[]::new);
        TreeViewer viewer = getTreeViewer();
        if (viewer != null)
            viewer.setInput(this.memberRows);
        return this.memberRows;
    }

    private FindBar createFilterBar(Composite parent) {
        FindBar filterBar = new FindBar(parent, 0, this, false, false, false, true);
        filterBar.setLayout(LayoutBuilder.create().build());
        filterBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        filterBar.setOptions(true, false);
        return filterBar;
    }
    

    /**
     * Adds the columns in this order: the main column at weight 80, an icon column inserted at
     * index 0 at 13, Access at 20, then an action column at 10. Weights are relative, so a panel
     * without the action column splits its width 80:13:20.
     */
    protected void createColumns() {
        if (members == null) {
            return;
        }
        ColumnWeightData cwd;

        cwd = new ColumnWeightData(80);
        columnLayout.setColumnData(mainColumn.getColumn(), cwd);

        TreeViewerColumn userIconColumn = new TreeViewerColumn(treeViewer, SWT.NONE, 0);
        cwd = new ColumnWeightData(13);
        columnLayout.setColumnData(userIconColumn.getColumn(), cwd);
        userIconColumn.setLabelProvider(
                new ItemHelper(
                        this,
                        new DelegatingLabelProvider(
                                new ColumnLabelProvider())));

        AccessEditingSupport currentAccessEditing = new AccessEditingSupport(this);

        TreeViewerColumn currentAccess = new TreeViewerColumn(treeViewer, SWT.NONE);
        cwd = new ColumnWeightData(20);
        columnLayout.setColumnData(currentAccess.getColumn(), cwd);
        currentAccess.getColumn().setText("Access");
        currentAccess.setEditingSupport(currentAccessEditing);
        Rectangle[] cellBounds = new Rectangle[1];
        currentAccess.setLabelProvider(
                new AccessLabelProvider(
                        this,
                        new DelegatingLabelProvider(new ColumnLabelProvider()),
                        cellBounds,
                        currentAccessEditing));

        // Only an admin panel, or one with no level set, gets the action column and its editing
        // support.
        if (accessLevel == null || accessLevel == AccessLevel.ADMIN) {
            TreeViewerColumn actionViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
            cwd = new ColumnWeightData(10);
            columnLayout.setColumnData(actionViewerColumn.getColumn(), cwd);

            Rectangle[] iconBounds = new Rectangle[1];

            actionViewerColumn.setLabelProvider(
                    new MemberActionLabelProvider(
                            this,
                            new DelegatingLabelProvider(
                                    new ColumnLabelProvider()),
                            currentAccessEditing,
                            iconBounds));
            actionViewerColumn.setEditingSupport(new MemberActionEditingSupport(this, getTreeViewer()));
        }
        installMenu();
    }

    /**
     * True when the value holds any character other than an ASCII letter, digit or space. For
     * example "ann lee" gives false, "ann_lee" gives true, and an empty string gives false.
     */
    final boolean hasInvalidChars(String value) {
        Pattern nonWordChars = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        return nonWordChars.matcher(value).find();
    }
    
    @Override
    protected Color getPrimaryForeground(Object element) {
        if (element instanceof ShareMember) {
            // Accepted members show their primary text in dark gray, and members not yet accepted
            // show their secondary text in dark gray instead.
            if (((ShareMember) element).isAccepted())
                return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        }
        return super.getPrimaryForeground(element);
    }
    
    @Override
    protected Color getSecondaryForeground(Object element) {
        if (element instanceof ShareMember) {
            if (!((ShareMember) element).isAccepted())
                return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        }
        return super.getSecondaryForeground(element);
    }
    
    @Override
    protected Font getLabelFont(Object element) {
        if (element instanceof ShareMember) {
            ShareMember member = (ShareMember) element;
            if (!member.getEmail().isEmpty())
                return Fonts.get(FontKey.ELDEREX_EMAIL_FONT, Display.getDefault());
        }
        return super.getLabelFont(element);
    }

    public void setOnChange(Consumer onChange) {
        this.onChange = onChange;
    }

    public void installMenu() {
        final Tree tree = getTreeViewer().getTree();
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        menu.addMenuListener(new AccessMenuListener(this, menu));
    }

    public void hideMenu(Menu menu) {
        menu.setVisible(false);
    }

    /**
     * Rebuilds the menu on each call: old items are disposed, and the access submenu gets ADMIN,
     * READWRITE and READONLY entries. A Revoke item is added only when the first selected element
     * is a ShareMember that canRevoke allows.
     */
    protected void fillContextMenu(Menu menu) {
        for (MenuItem item : menu.getItems())
            item.dispose();

        Menu sub1 = createSubMenu(menu, "&Change access level");

        addAccessItem(sub1, AccessLevel.ADMIN);
        addAccessItem(sub1, AccessLevel.READWRITE);
        addAccessItem(sub1, AccessLevel.READONLY);

        ISelection sel = getTreeViewer().getSelection();
        // The cast assumes the selection is a TreeSelection. With nothing selected,
        // getFirstElement gives null, which fails the instanceof test, so no Revoke item appears.
        TreeSelection treeSel = (TreeSelection) sel;
        Object obj = treeSel.getFirstElement();
        if (obj instanceof ShareMember) {
            final ShareMember member = (ShareMember) obj;
            if (canRevoke(member)) {
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText("&Revoke access");
                item.addListener(
                        SWT.Selection,
                        e -> {
                            revokeAccess(member);
                        });
            }
        }
    }
    
    /**
     * The check runs again at click time. The member is then removed from the full list, onChange
     * receives that list, and the rows are rebuilt from it, which also clears any active filter.
     */
    private void revokeAccess(ShareMember member) {
        if (canRevoke(member)) {
            members.remove(member);
            onChange.accept(members);
            applyMembers(this.members);
        }
    }

    // An admin may only be removed while another accepted admin remains.
    final boolean canRevoke(ShareMember member) {
        // With admin A accepted and admin B pending, B can be revoked because A remains. A cannot
        // be revoked, since the only other admin has not accepted.
        if (member.getAccessLevel() != AccessLevel.ADMIN)
            return true;
        for (ShareMember other : (List<ShareMember>) this.members) {
            if (Objects.equals(member, other))
                continue;
            if (other.isAccepted() && other.getAccessLevel() == AccessLevel.ADMIN)
                return true;
        }
        return false;
    }
    

    /**
     * SWT builds a submenu as a drop-down menu on the parent's shell, attached to a cascade item.
     */
    protected static Menu createSubMenu(Menu parentMenu, String text) {
        final MenuItem parentItem = new MenuItem(parentMenu, SWT.CASCADE);
        parentItem.setText(text);
        Menu childMenu = new Menu(parentMenu.getShell(), SWT.DROP_DOWN);
        parentItem.setMenu(childMenu);
        return childMenu;
      }
    
    protected MenuItem addAccessItem(Menu sub, AccessLevel accessLevel) {
        final MenuItem child = createMenuItem(sub, "&" + accessLevel.getDisplayName());
        child.addSelectionListener(
                new ChangeAccessListener(
                        this,
                        accessLevel));
        return child;
    }
    
    private static MenuEntry createMenuItem(Menu parent, String text ) {
        MenuEntry item = new MenuEntry(parent, SWT.PUSH);
        item.setText(text);
        return item;
      }


    @Override
    public void setFindOptions(boolean includeMarkAll, boolean showAdvanceButtons) {
        // Without a filter bar these find hooks do nothing or report inactive, so the panel also
        // works without one.
        if (WidgetUtils.isGone(filterBar))
            return;
        filterBar.setOptions(includeMarkAll, showAdvanceButtons);
        filterBar.refreshLayout();
    }


    @Override
    public int find(String text, boolean caseSensitive, boolean matchWord) {
        // When caseSensitive is false, the needle is lowercased. A member matches when its search
        // name contains the needle, or when it has an email whose lowercased form contains the
        // needle. The matches replace the rows, and their count is returned: 2 matches out of 5
        // members gives 2.
        String needle = caseSensitive ? text : text.toLowerCase();
        return applyMembers(
                this.members.stream()
                .filter(
                        i->{
                            ShareMember m = (ShareMember) i;
                            return m.getSearchName().contains(needle)
                                    || !m.getEmail().isEmpty()
                                        && m.getEmail().toLowerCase().contains(needle);
                        })
                .toList()
                ).length;
    }

    @Override
    public void onFindActivated() {
        if (WidgetUtils.isGone(filterBar))
            return;
        if (filterBar.isActive())
            filterBar.focusText();
    }

    @Override
    public boolean acceptsKey(int keyCode) {
        return true;
    }

    @Override
    public void findNext() {
    }

    @Override
    public boolean canReplace() {
        return false;
    }

    @Override
    public void findPrevious() {
    }

    @Override
    public void replace() {
    }

    @Override
    public boolean isFindActive() {
        if (WidgetUtils.isGone(filterBar))
            return false;
        return filterBar.isActive();
    }

    @Override
    public String getSelectionText() {
        return "";
    }

    @Override
    public void fillFindMenu(Menu menu) {
    }

    @Override
    public void onFindEnded(boolean keepText) {
        // Ending a search without keeping its text restores the full member list; with keepText
        // the filtered rows stay.
        if (!keepText)
            applyMembers(this.members);
    }

    @Override
    public boolean hasFindFocus() {
        if (WidgetUtils.isGone(filterBar))
            return false;
        return filterBar.hasFocus();
    }

    @Override
    public boolean isTargetDisposed() {
        return isDisposed();
    }
    
}
