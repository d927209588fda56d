package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * A message dialog with an icon: the title as a heading beside the icon and the message below it
 * in a read-only text, so that a long message scrolls and can be copied.
 */
public class IconMessageDialog extends BaseDialog {

    protected final Image image;
    protected final String message;
    private final String heading;
    protected Label messageLabel;
    protected StyledText textArea;

    public IconMessageDialog(Shell parent, String title, String message, Image image) {
        super(parent, true);
        setTitle(title);
        // The title also serves as the heading; setTitle only names the window.
        this.heading = title;
        // Null becomes "", so textAreaHint can measure the message.
        this.message = message == null ? "" : message;
        this.image = image;
    }

    /** The error icon of the platform. */
    public static Image defaultIcon() {
        // A system image owned by the display; it must not be disposed.
        return Display.getDefault().getSystemImage(SWT.ICON_ERROR);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        area.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).create());
        Label iconLabel = new Label(area, SWT.NONE);
        iconLabel.setImage(image);
        messageLabel = new Label(area, SWT.NONE);
        messageLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // A read-only StyledText instead of a Label, so a long message scrolls and can be selected
        // and copied.
        textArea = new StyledText(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        // Spans both columns, under the icon and the heading.
        textArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).sizeHint(textAreaHint()).span(2, 1).create());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button, which is the default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /** The heading and the message go into their widgets. */
    @Override
    protected void initContents() {
        messageLabel.setText(heading == null ? "" : heading);
        messageLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        textArea.setText(message);
        // super runs last, so the layout sees the filled texts.
        super.initContents();
    }

    /** Room for the message: up to 600 pixels wide and ten lines high. */
    protected Point textAreaHint() {
        // One line per newline-separated line, plus one per 80 characters, held between 2 and 10.
        // Three lines of 200 characters in all give 3 + 2 = 5 lines, or 90 pixels at 18 each.
        int lines = Math.min(10, Math.max(2, message.split("\n", -1).length + message.length() / 80));
        return new Point(600, lines * 18);
    }
}
