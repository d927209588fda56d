/*
 * Message dialog with an icon and a message in the top row. When detail text is given, a read-only
 * JSON editor spans both columns beneath them. A read-only, wrapping text area always comes last.
 * createDialogArea builds the editor only for non-null detail text, and initContents fills it
 * after the base setup, so with null detail text nothing is set.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.IconMessageDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class TextDetailDialog extends IconMessageDialog{
    private JsonEditor detailView;
    private String detailText;

    public TextDetailDialog(Shell parent, String title, String message, String detailText){
        super(parent, title, message, defaultIcon());
        this.detailText = detailText;
    }

    @Override
    protected void initContents(){
        super.initContents();
        if(this.detailText != null && this.detailView != null){
            this.detailView.setText(this.detailText);
        }

    }

    @Override
    protected Control createDialogArea(Composite parent){
        Composite area = new Composite(parent, SWT.NONE);
        // Keeps the dialog area at least 600 pixels wide.
        area.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(600, 0).create());
        area.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).create());
        Label iconLabel = new Label(area, SWT.NONE);
        iconLabel.setImage(this.image);
        iconLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).create());
        this.messageLabel = new Label(area, SWT.NONE);
        this.messageLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());
        if(this.detailText != null){
            this.detailView = new JsonEditor(area, 2054, JsonSyntax.MEGASHELL, JsonEditor.READ_ONLY);
            // The editor spans both columns, grabs the spare space and is at least 150 pixels
            // tall.
            this.detailView.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).span(2, 1).minSize(0, 150).create());
        }

        // Created in every dialog, whether or not there is detail text. Its size hint comes from
        // textAreaHint.
        this.textArea = new StyledText(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        this.textArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).sizeHint(this.textAreaHint()).span(2, 1).create());
        this.textArea.setMargins(5, 5, 5, 5);
        return area;
    }
}
