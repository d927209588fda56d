package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import org.eclipse.jface.resource.JFaceResources;

/**
 * A message block: an icon beside a heading, with content below the heading that the caller
 * builds.
 */
public class MessagePanel extends Composite {

    private final Composite content;

    /**
     * @param bordered whether the block has a border
     * @param contentBuilder fills the composite under the heading
     */
    public MessagePanel(Composite parent, Image icon, String heading, boolean bordered, Consumer<Composite> contentBuilder) {
        // The border style can only be set at creation.
        super(parent, bordered ? SWT.BORDER : SWT.NONE);
        // Two columns: the icon and heading on the first row, an empty cell and the content on the
        // second.
        setLayout(new GridLayout(2, false));
        // Centred in the parent and given spare height.
        setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));

        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setImage(icon);
        iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Label headingLabel = new Label(this, SWT.WRAP);
        headingLabel.setText(heading);
        Font bold = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        headingLabel.setFont(bold);
        headingLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The empty cell under the icon keeps the content aligned with the heading.
        new Label(this, SWT.NONE);
        content = new Composite(this, SWT.NONE);
        content.setLayout(new GridLayout(1, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The builder runs before the constructor returns, and content is already set by then.
        contentBuilder.accept(content);
    }

    public Composite getContent() {
        return content;
    }
}
