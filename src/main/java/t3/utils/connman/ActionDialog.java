package t3.utils.connman;

import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Chooses the tag sets of a read preference: a list in order of preference, where a set typed
 * as "name:value,name:value" is added and selected sets are removed.
 */
public class ActionDialog extends BaseDialog {

    private final List<TagSet> items;
    ListViewer viewer;
    Text tagText;

    public ActionDialog(Shell parent, List<TagSet> tagSets) {
        super(parent, "ActionDialog", true);
        items = new ArrayList<>(tagSets);
        setTitle("Read Preference Tag Sets");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(3, false));
        Label intro = new Label(area, SWT.NONE);
        intro.setText("Tag sets, in order of preference:");
        intro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        viewer = new ListViewer(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        listData.heightHint = 120;
        listData.widthHint = 420;
        viewer.getControl().setLayoutData(listData);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new TagSetLabelProvider(this));
        viewer.setInput(items);

        tagText = new Text(area, SWT.BORDER);
        tagText.setMessage("dc:east,rack:1");
        GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        textData.widthHint = 220;
        tagText.setLayoutData(textData);
        Button add = new Button(area, SWT.PUSH);
        add.setText("Add");
        add.addSelectionListener(new DialogActionSelectionListener(this));
        Button remove = new Button(area, SWT.PUSH);
        remove.setText("Remove");
        remove.addSelectionListener(new RemoveSelectedItemsListener(this, viewer, items));
        return area;
    }

    /** Adds the tag set typed in the field to the list. */
    void runAction() {
        TagSet set = Connection2.parseTagSet(tagText.getText());
        if (!set.iterator().hasNext()) {
            MessageBoxes.showError(getShell(), "Tag Set", "Enter tags as name:value pairs separated by commas, e.g. dc:east,rack:1");
            return;
        }
        items.add(set);
        viewer.refresh();
        tagText.setText("");
    }

    public List<TagSet> getTagSets() {
        return new ArrayList<>(items);
    }
}
