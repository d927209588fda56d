/*
 * Non-resizable dialog promoting the commercial editions. It shows a title, a description and four
 * feature rows, each an icon beside a bold header and wrapped text. The content panel has a fixed
 * size hint whose width depends on the operating system. The button bar holds a spacer, a Buy
 * button whose BuyLicenseListener opens the free-trial link, and a Close button that is the
 * default.
 */
package t3.common.license.dialog.content;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.OperatingSystem;
import app.utils.UpsellType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.DialogFonts;
import t3.utils.gui.FontFactory;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class UpsellDialog extends BaseDialog {

    public UpsellDialog(Shell parentShell) {
        super(parentShell, true);
        // The window title comes from the name of UpsellType.WANT_MORE.
        setTitle(UpsellType.WANT_MORE.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite mainPanel = new Composite(parent, SWT.NONE);
        // With no grab and a hint of the OS-dependent width by 410, the panel keeps that size
        // instead of stretching with the shell.
        mainPanel.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(false, false)
                .setHint(getDialogWidth(), 410)
                .build());

        GridLayoutFactory layoutBuilder = GridLayoutFactory.swtDefaults();
        mainPanel.setLayout(layoutBuilder.setMargins(20, 20, 15, 15).setSpacing(-1, 15).build());

        Label title = new Label(mainPanel, SWT.NONE);
        title.setText("Start getting more value from MongoDB today");
        title.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.CENTER).build());
        title.setFont(FontFactory.getFont(DialogFonts.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay()));

        Label description = new Label(mainPanel, SWT.WRAP);
        description.setText("Upgrade to one of our commercial editions to gain access to our advanced tools so you can work faster, smarter and easier:");
        description.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());

        addFeatureRow(mainPanel, IconName.AiHelperUpsell, "Write faster, better queries instantly", "Use the uniquely intuitive Visual Query Builder and AI Helper to quickly create effective queries using the language and syntax you\u2019re comfortable with.");
        addFeatureRow(mainPanel, IconName.DatabaseExportUpsell, "Work seamlessly with multiple data sources", "Improve workflows by easily importing and exporting data not just within MongoDB but also including SQL instances, as well as other formats (JSON, CSV).");
        addFeatureRow(mainPanel, IconName.QueryProfilerUpsell, "Quickly optimize slow running queries", "Effortlessly identify and fix slow running queries to remove bottlenecks, mitigate deployment risks and improve performance.");
        addFeatureRow(mainPanel, IconName.LargeAggregateBookmark, "Easily build advanced aggregations", "Simplify building complex yet accurate aggregations, even without MongoDB experience.");

        WidgetUtils.relayout(parent);

        return mainPanel;
    }

    /**
     * Width hint for the content panel: 463 on Windows, 560 on Linux, and 493 on any other system.
     */
    private static int getDialogWidth() {
        int w = 493;
        if (OperatingSystem.isWindows()) {
            w = 463;
        } else if (OperatingSystem.isLinux()) {
            w = 560;
        }
        return w;
    }

    /**
     * Adds one feature row as its own two-column grid. The icon spans two rows in the first
     * column, so the bold header and the description stack in the second column beside it. The
     * description grabs the spare width and wraps within it.
     */
    private void addFeatureRow(Composite parent, IconName iconName, String header, String text) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
        container.setLayout(GridLayoutFactory.swtDefaults().setNumColumns(2).setSpacing(15, 3).build());

        // Icon
        Label icon = new Label(container, SWT.NONE);
        // A span of (1, 2) means one column by two rows, and CENTER keeps the icon centered
        // horizontally in its column.
        icon.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.FILL).setGrab(false, false).setSpan(1, 2).build());
        icon.setImage(IconLoader.load(iconName));

        // Header
        Label headerLabel = new Label(container, SWT.NONE);
        headerLabel.setText(header);
        headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Text
        Label content = new Label(container, SWT.WRAP);
        content.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
        content.setText(text);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // addSpacer runs before both buttons are created, so the spacer takes the first slot in
        // the bar.
        addSpacer(parent);
        // 13 is a custom button id, not an IDialogConstants value; the Buy action comes from the
        // attached BuyLicenseListener.
        createButton(parent, 13, "Buy QueryDesk", false).addSelectionListener(new BuyLicenseListener(this));
        // Close uses CANCEL_ID and is the default button, so pressing Enter activates it.
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }
}
