/*
 * Asks for a new name for one field and for where to apply the rename: the current document, the
 * documents matching the query, or the whole collection. openForField records the field, its value
 * and type, the name of its document and which scopes are allowed, then opens the dialog.
 * setOptions must be called first, because createDialogArea reads options for the history
 * checkbox. Scope entries are appended to the inherited scopeOptions list in a fixed order, and
 * the first entry is preselected. OK is refused while the new name contains a dot.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.app.settings.DocsViewOptions;
import app.utils.Evaluator;
import app.utils.OptionItem;
import t3.utils.docsview.OperationScope;
import utils.document.ContainerNode;
import utils.document.FieldType;
import t3.utils.gui.TextSupport;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class RenameFieldDialog extends FieldDialogBase {

    /**
     * Both flags are set anew by each openForField call and decide which scope entries the combo
     * offers.
     */
    private boolean allowCollectionScope = false;
    private boolean allowQueryScope = false;
    DocsViewOptions options;

    public RenameFieldDialog(Shell parentShell, Evaluator evaluator
    ) {
        super(parentShell, evaluator);
    }

    public int openForField(ContainerNode container,
            String fieldName, Object fieldValue, FieldType fieldType, boolean allowQueryScope,
            boolean allowCollectionScope) {

        // The inherited collection field takes the name of the document that holds the container.
        collection = container.getDocument().getName();

        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldValue = fieldValue;

        this.allowCollectionScope = allowCollectionScope;
        this.allowQueryScope = allowQueryScope;

        return open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Rename Field");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        createNameRow(area);
        // Selects the first fieldName.length() characters, which is the whole name when the row
        // shows the current field name, so typing replaces it.
        nameText.setSelection(0, fieldName.length());

        nameText.addVerifyListener(new FieldNameVerifyListener(this));
        TextSupport.install(nameText);

        // set the focus 
        nameText.setFocus();

        OptionItem option = new OptionItem();

        option.label = "Current document only";

        // Without collection scope, the single current-document entry explains that the field
        // belongs to an array element.
        if (allowCollectionScope) {
            option.description = "Select this option if you want to rename this field only in the selected document.";
        } else {
            option.description = "This field is part of an array element.\n It can only be renamed in this document.";
        }

        // The current-document entry is always added first, so scopeCombo.select(0) always picks
        // it; the query and collection entries follow when allowed, so allowing both gives
        // current, query, collection.
        option.data = OperationScope.CURRENT_DOCUMENT;

        scopeOptions.add(option);

        if (allowQueryScope) {
            option = new OptionItem();
            option.label = "Documents matching query criteria";
            option.description = "Select this option if you want to rename this field\nin all documents matching your current query criteria.";
            option.data = OperationScope.RESULT_SET;
            scopeOptions.add(option);
        }

        if (allowCollectionScope) {

            option = new OptionItem();

            option.label = "All documents in collection";
            option.description = "Select this option if you want to rename this field in all documents in the collection.";
            option.data = OperationScope.ALL_DOCUMENTS;

            scopeOptions.add(option);
        }

        createScopeRow(area);
        scopeLabel.setText("Rename this field in:");
        scopeCombo.select(0);

        if (options.isHistoryEnabled()) {

            Composite c = new Composite(parent, SWT.NONE);
            c.setLayout(GridLayoutFactory.create()
                    .setColumns(1)
                    .setEqualWidth(false)
                    .setMargins(10, 10)
                    .setSpacing(10, 10)
                    .build());

            Button historyFlag = new Button(c, SWT.CHECK);
            historyFlag.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());
            historyFlag.setText("Add documents updated through this operation to Collection History.");
            // Enabled only when options report availability, a collection and update-history on;
            // with update-history off, the box starts unchecked and disabled.
            historyFlag.setEnabled(options.isAvailable() && options.hasCollection() && options.isUpdateHistory());

            historyFlag.setSelection(options.isUpdateHistory());
            historyFlag.addSelectionListener(new RenameHistoryToggleListener(this, historyFlag));

            Text historyText = new Text(c, SWT.WRAP);

            historyText.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());
            historyText.setEditable(false);
            historyText.setBackground(parent.getBackground());
            historyText.setText("This may increase the time necessary to complete this operation.");
            historyText.setEnabled(options.isAvailable() && options.hasCollection() && options.isUpdateHistory());

        }

        return area;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(DocsViewOptions options) {
        this.options = options;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // Rename is the default button, so pressing Enter submits the new name.
        createButton(parent, IDialogConstants.OK_ID, "Rename", true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // A name containing '.' gets an error box and focus returns to the name field, and the
        // early return keeps the dialog open.
        if (nameText.getText().indexOf('.') >= 0) {
            MessageBoxes.showError(getShell(), "Rename Field", "A field name cannot contain a '.'");
            nameText.setFocus();
            return;
        }

        super.okPressed();
    }

}
