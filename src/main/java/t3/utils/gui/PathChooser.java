package t3.utils.gui;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A folder path field with a button that browses for the folder and one that puts back the
 * path it had at first. Each edit is handed to the consumer.
 */
public class PathChooser extends Composite {

    private final Text text;
    private final Supplier<String> initial;

    public PathChooser(Composite parent, Consumer<String> onChange, Supplier<String> browse, Supplier<String> initial) {
        super(parent, SWT.NONE);
        this.initial = initial;
        // Three columns: the field, Browse and Reset. No side margin, so the field lines up with
        // its neighbours.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text = new Text(this, SWT.BORDER);
        GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The width hint keeps a long path from widening the layout, while the field still fills
        // the spare width.
        textData.widthHint = 120;
        text.setLayoutData(textData);
        // Fires on every change, including setPath from Browse and Reset.
        text.addModifyListener(e -> onChange.accept(text.getText()));
        Button browseButton = new Button(this, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, e -> {
            String path = browse.get();
            // A null path from browse leaves the field as it was.
            if (path != null) {
                setPath(path);
            }
        });
        Button resetButton = new Button(this, SWT.PUSH);
        resetButton.setText("Reset");
        resetButton.addListener(SWT.Selection, e -> reset());
    }

    /** Puts back the path the field had at first. */
    public void reset() {
        // initial is asked each time, so Reset takes its current value.
        setPath(initial.get());
    }

    public void setPath(String path) {
        // Null becomes empty text.
        text.setText(path == null ? "" : path);
    }

    public String getPath() {
        return text.getText();
    }

    public void addModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    /** A path is valid when it is not blank and the system can read it as an absolute path. */
    public boolean isValid() {
        String path = text.getText();
        try {
            // isBlank is checked first, so "" never reaches Path.of. On Unix "/tmp" is valid and
            // "tmp" is not. Characters the system rejects make Path.of throw.
            return !path.isBlank() && Path.of(path).isAbsolute();
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
