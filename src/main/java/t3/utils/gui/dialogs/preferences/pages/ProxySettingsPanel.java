/*
 * Builds and runs a preferences page for proxy settings. It has a network proxy block with an
 * enable checkbox, protocol, host and port. When the ROBO feature flag is off it also has a tools
 * proxy block (mode radios, Basic credentials, a connectivity test and an error banner) and a
 * single sign-on block. createContents builds the widgets, then loadSettings copies the
 * ProxySettings and AppSettings singletons into them. save hands the live AppSettings to
 * applySettings, which validates and then writes both that object and the ProxySettings singleton.
 * testConnectivity and checkSsoSetting apply the form to a copy, run a check on a background task
 * behind a progress dialog, and reload ProxySettings once the dialog's open call returns.
 */
package t3.utils.gui.dialogs.preferences.pages;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.net.proxy.HttpClientProvider;
import t3.common.net.proxy.ServiceProxyConfig;
import t3.common.net.proxy.ServiceProxyMode;
import t3.common.services.license.LicenseServerClient;
import app.utils.BackgroundTasks;
import app.utils.BundleInfo;
import app.utils.FeatureFlag;
import app.utils.ErrorFormatter;
import app.utils.OperatingSystem;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.ProgressDialog;
import t3.utils.gui.dialogs.preferences.DescribedRadioButton;
import t3.utils.gui.dialogs.preferences.ErrorDetailsDialog;
import t3.utils.gui.dialogs.preferences.MessagePanel;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.dialogs.preferences.PanelBase;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.net.ProxyInfo;
import t3.utils.net.ProxyProtocol;
import t3.utils.security.secrets.SecretChars;
import t3.utils.settings.AppSettings;
import t3.utils.settings.proxy.ProxySettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.WidgetFactory;
import t3.utils.verify.DigitsVerifyListener;

public class ProxySettingsPanel extends PanelBase {
    private Combo protocolCombo;
    private Text hostText;
    private Text portText;
    private Text usernameText;
    private Text passwordText;
    /**
     * The three proxy-mode controls: network access, Direct and system. selectProxyMode keeps at
     * most one of them selected, and applySettings reads them to decide the service proxy mode.
     */
    private Button networkProxyButton;
    private DescribedRadioButton directButton;
    private Button systemProxyButton;
    /**
     * Package-visible, unlike the other widget fields. Its selection decides whether validate
     * checks anything, what applySettings stores, and whether protocol, host and port are enabled.
     */
    Button useProxyCheckbox;
    private Button ssoButton;
    private Text domainText;
    private Button checkValidityButton;
    /**
     * Banner shown after a failed connectivity test. It and errorLayoutData are created only with
     * the tools section, so they stay null under ROBO.
     */
    private Composite errorPanel;
    /**
     * Kept so showErrorPanel can set exclude and let the grid layout drop the banner's space while
     * it is hidden.
     */
    private GridData errorLayoutData;
    /**
     * Formatted failure text from the last failed connectivity test, read by showErrorDialog. It
     * stays null until a test has failed.
     */
    private String errorDetails;

    public ProxySettingsPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        // The scrolled composite becomes the page's control. The check methods take their dialog
        // shell from it and post UI-thread work through it.
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, 512);
        scrolledComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        control = scrolledComposite;
        Composite composite = new Composite(scrolledComposite, 0);
        composite.setLayout(GridLayoutBuilder.create().setMargins(25, 0).setSpacing(-1, 10).build());
        composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        // buildContent must run before loadSettings, which reads the checkbox and text fields that
        // it creates.
        buildContent(composite);
        // The tools proxy and SSO sections are built only when the ROBO flag is off. loadSettings,
        // applySettings and showErrorPanel test the same flag before touching those widgets.
        if (!FeatureFlag.ROBO.isEnabled()) {
            addSeparator(composite);
            createToolsProxySection(composite);
            addSeparator(composite);
            createSsoSection(composite);
        }
        scrolledComposite.setContent(composite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // The minimum height is the content's preferred height, so a viewport shorter than that
        // scrolls instead of squashing the rows.
        scrolledComposite.setMinSize(composite.getSize().x, composite.computeSize(-1, -1).y);
        // The error banner starts hidden and excluded from layout. Under ROBO this call returns at
        // once, because the banner does not exist.
        this.showErrorPanel(false);
        this.loadSettings();
    }

    @Override
    protected void loadSettings() {
        ProxySettings settings = ProxySettings.getInstance();
        this.useProxyCheckbox.setSelection(settings.isProxyEnabled());
        // Enabling follows the checkbox just set, so protocol, host and port are greyed out
        // whenever the proxy is off.
        this.setProxyFieldsEnabled(this.useProxyCheckbox.getSelection());
        if (FeatureFlag.ROBO.isEnabled()) {
            // Stops here under ROBO because the mode radios, credentials and SSO widgets were
            // never created.
            return;
        }
        // A separate service proxy maps NO_PROXY to Direct and SYSTEM to the system radio. Any
        // other mode selects nothing and leaves the radios as they were. A shared proxy selects
        // the network-access radio.
        if (settings.isServiceProxySeparate()) {
            switch (settings.getServiceProxyConfig().getMode()) {
                case NO_PROXY: {
                    this.selectProxyMode(this.directButton);
                    break;
                }
                case SYSTEM: {
                    this.selectProxyMode(this.systemProxyButton);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            this.selectProxyMode(this.networkProxyButton);
        }
        // Covers the branch where no radio was chosen; on the other paths selectProxyMode has
        // already done this.
        this.updateAuthFieldsEnabled();
        this.ssoButton.setSelection(AppSettings.getInstance().isSsoEnabled());
        // Enables or disables the domain field and the Check validity button to match the SSO
        // checkbox just loaded.
        this.updateSsoFields();
    }

    @Override
    public void refresh() {
        this.loadSettings();
    }

    @Override
    public ValidationError validate() {
        boolean useProxy = this.useProxyCheckbox.getSelection();
        ProxyProtocol protocol = ProxyProtocol.fromText(this.protocolCombo.getText());
        String host = this.hostText.getText().trim();
        String port = this.portText.getText().trim();
        if (useProxy) {
            if (host.isEmpty()) {
                return new ValidationError("Network", "Please specify a host name or address.", () -> this.hostText.setFocus());
            }
            if (port.isEmpty()) {
                return new ValidationError("Network", "Please specify a port number.", () -> this.portText.setFocus());
            }
            if (protocol == ProxyProtocol.NONE) {
                return new ValidationError("Network", "Please specify a protocol.", () -> this.protocolCombo.setFocus());
            }
            // Reached only with a non-empty port. The verify listener allows digits only and the
            // text limit is 5, so "70000" passes both and fails here because it exceeds 65535.
            if (!this.isPortValid()) {
                return new ValidationError("Network", "Please specify a valid port number.", () -> this.portText.setFocus());
            }
        }
        return null;
    }

    @Override
    public void save() {
        // Applies the form to the live AppSettings instance. applySettings writes nothing at all
        // when validate fails.
        this.applySettings(AppSettings.getInstance());
    }

    /**
     * Builds the network block top to bottom: bold header, a warning about HTTP proxies and the
     * shell, the enable checkbox with help, the protocol row, then the host and port row. Each
     * field is filled from the ProxySettings singleton.
     */
    private void buildContent(Composite parent) {
        Composite outerSection = ProxySettingsPanel.createOuterSection(parent);
        this.createProxyHeader(outerSection);
        Composite innerSection = ProxySettingsPanel.createInnerSection(outerSection);
        Composite composite3 = ProxySettingsPanel.createSection(innerSection);
        MessagePanel message = new MessagePanel(composite3, "Please note that in some cases the HTTP proxy configuration will not enable " + BundleInfo.getProductName() + "'s IntelliShell to connect through the given proxy, since the underlying MongoDB Shell does not support HTTP proxy connections.", MessageType.WARNING);
        this.addSearchable(message::getSearchable);
        Composite checkboxRow = this.createProxyCheckbox(innerSection);
        SwtUtils.addHelp(checkboxRow, "This setting represents the global default and can be further customized by editing the settings of individual connections.");
        Composite protocolRow = this.createProtocolRow(innerSection);
        this.createProtocolCombo(protocolRow);
        ProxySettings settings = ProxySettings.getInstance();
        // Runs after createProtocolCombo, because it selects among the items that method adds.
        this.selectProtocol(settings);
        Composite hostPortRow = new Composite(innerSection, 0);
        // The four columns take, in creation order, the host label, host field, port label and
        // port field. The indent matches the protocol row above.
        hostPortRow.setLayout(GridLayoutBuilder.create().setSpacing(5, 0).setColumns(4).setMargins(5, 5).build());
        hostPortRow.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setIndent(20, 0).build());
        this.addSearchable(() -> {
            String labelText = "Host name or address:";
            Label hostLabel = new Label(hostPortRow, 0);
            hostLabel.setText(labelText);
            return new Pair<String, Label>(labelText, hostLabel);
        });
        this.createHostField(hostPortRow, settings);
        this.addSearchable(() -> {
            String labelText = "Port:";
            Label portLabel = new Label(hostPortRow, 0);
            portLabel.setText(labelText);
            return new Pair<String, Label>(labelText, portLabel);
        });
        this.portText = (Text) WidgetFactory.TEXT.create(hostPortRow);
        // Digits only plus a five-character limit keep the text parseable. isPortValid still
        // rejects 0 and values above 65535.
        this.portText.addVerifyListener(new DigitsVerifyListener());
        this.portText.setLayoutData(GridDataBuilder.createFill().setHint(51, -1).build());
        int port = settings.getProxy().getPort();
        // A stored port outside 1 to 65535 leaves the field blank. applySettings stores 0 whenever
        // the proxy is off, so a disabled proxy reopens with an empty port field.
        if (port > 0 && port <= 65535) {
            this.portText.setText(Integer.toString(port));
        }
        this.portText.setTextLimit(5);
        // Initial enabling comes from the stored flag; loadSettings repeats it later from the
        // checkbox.
        this.setProxyFieldsEnabled(settings.isProxyEnabled());
        // Forces a full layout of the warning panel and all its descendants now that the rows
        // around it exist.
        message.layout(true, true);
    }

    @NotNull
    private Composite createProxyCheckbox(Composite parent) {
        Composite checkboxRow = new Composite(parent, 0);
        checkboxRow.setLayout(GridLayoutBuilder.create().setSpacing(5, 0).setColumns(2).setMargins(5, 5).build());
        checkboxRow.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        this.addSearchable(() -> {
            this.useProxyCheckbox = new Button(checkboxRow, 32);
            String labelText = "Use proxy server configuration";
            this.useProxyCheckbox.setText(labelText);
            this.useProxyCheckbox.setToolTipText("When checked, every connection the application establishes, will go through a proxy.");
            this.useProxyCheckbox.setLayoutData(GridDataBuilder.createFill().setAlignment(4, 16777216).build());
            this.useProxyCheckbox.addSelectionListener(new UseProxyToggleListener(this));
            return new Pair<String, Button>(labelText, this.useProxyCheckbox);
        });
        return checkboxRow;
    }

    private void createHostField(Composite parent, ProxySettings settings) {
        // The host is shown as stored; validate and applySettings trim it later.
        this.hostText = (Text) WidgetFactory.TEXT.create(parent);
        this.hostText.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        this.hostText.setText(settings.getProxy().getHost());
    }

    /**
     * Maps the stored protocol onto the combo by the literal strings "HTTP" and "SOCKS", so those
     * must equal what ProxyProtocol.getText returns for the items added in createProtocolCombo.
     * Any other protocol, such as NONE, falls to clearSelection instead of choosing an item.
     */
    private void selectProtocol(ProxySettings settings) {
        switch (settings.getProxy().getProtocol()) {
            case HTTP: {
                this.protocolCombo.select(this.protocolCombo.indexOf("HTTP"));
                break;
            }
            case SOCKS: {
                this.protocolCombo.select(this.protocolCombo.indexOf("SOCKS"));
                break;
            }
            default: {
                this.protocolCombo.clearSelection();
            }
        }
    }

    /**
     * Offers only HTTP and SOCKS. validate reports a missing protocol when the combo text maps to
     * NONE.
     */
    private void createProtocolCombo(Composite parent) {
        this.protocolCombo = (Combo) WidgetFactory.COMBO.create(parent);
        this.protocolCombo.setLayoutData(GridDataBuilder.createFill().build());
        this.protocolCombo.setItems(new String[]{ProxyProtocol.HTTP.getText(), ProxyProtocol.SOCKS.getText()});
    }

    @NotNull
    private Composite createProtocolRow(Composite parent) {
        Composite protocolRow = new Composite(parent, 0);
        protocolRow.setLayout(GridLayoutBuilder.create().setSpacing(5, 0).setColumns(2).setMargins(5, 5).build());
        protocolRow.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setIndent(20, 0).build());
        this.addSearchable(() -> {
            String labelText = "Protocol:";
            Label protocolLabel = new Label(protocolRow, 0);
            protocolLabel.setText(labelText);
            protocolLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(1, 16777216).build());
            return new Pair<String, Label>(labelText, protocolLabel);
        });
        return protocolRow;
    }

    @NotNull
    private static Composite createSection(Composite parent) {
        Composite section = new Composite(parent, 0);
        section.setLayout(GridLayoutBuilder.create().setMargins(5, 5).build());
        section.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        return section;
    }

    @NotNull
    private static Composite createInnerSection(Composite parent) {
        Composite section = new Composite(parent, 0);
        section.setLayout(GridLayoutBuilder.create().setSpacing(-1, 0).setMargins(0, 0).build());
        section.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        return section;
    }

    @NotNull
    private static Composite createOuterSection(Composite parent) {
        Composite section = new Composite(parent, 0);
        section.setLayout(GridLayoutBuilder.create().setSpacing(-1, 5).setExtendedMargins(0, 0, 0, 10).build());
        section.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        return section;
    }

    private void createProxyHeader(Composite parent) {
        Composite section = ProxySettingsPanel.createSection(parent);
        this.addSearchable(() -> {
            Label headerLabel = new Label(section, 0);
            // Bold variant of the JFace default font, the same font the tools and SSO headers use.
            headerLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
            String labelText = "Proxy for network access";
            headerLabel.setText(labelText);
            return new Pair<String, Label>(labelText, headerLabel);
        });
    }

    /**
     * Builds, in order inside one padded section: the tools header panel, the hidden error banner,
     * then a three-column panel holding the mode radios and credentials, a vertical separator, and
     * the Direct option.
     */
    private void createToolsProxySection(Composite parent) {
        // The extended margin is 10 on macOS and 15 elsewhere.
        Composite section = ProxySettingsPanel.createPaddedComposite(parent, OperatingSystem.isMac() ? 10 : 15);
        Composite headerPanel = ProxySettingsPanel.createToolsHeaderPanel(section);
        this.addSearchable(() -> {
            String labelText = "Proxy for " + BundleInfo.getProductName() + " tools";
            Label headerLabel = new Label(headerPanel, 0);
            headerLabel.setText(labelText);
            headerLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
            return new Pair<String, Label>(labelText, headerLabel);
        });
        // The banner's four columns are filled in order by the icon, the text block, the View
        // Details button and the dismiss label.
        this.createErrorPanel(section);
        Label errorIcon = new Label(this.errorPanel, 0);
        errorIcon.setImage(IconLoader.getImage(IconName.Error));
        Composite errorContent = new Composite(this.errorPanel, 0);
        errorContent.setLayout(GridLayoutBuilder.create().build());
        errorContent.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(4, 16777216).build());
        StyledText styledText = new StyledText(errorContent, 64);
        // %1$s takes the product name. The message text is fixed; the actual failure details are
        // kept in errorDetails.
        String description = "Connectivity failure. %1$s could not connnect.".formatted(BundleInfo.getProductName());
        styledText.setText(description);
        styledText.setEditable(false);
        // Styles the first 21 characters, exactly "Connectivity failure." (12 letters, a space and
        // 8 more). Rewording the message needs this length changed too.
        StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        styleRange.length = 21;
        styleRange.fontStyle = 1;
        styledText.setStyleRange(styleRange);
        styledText.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        Button viewDetailsButton = new Button(this.errorPanel, 8);
        viewDetailsButton.setText("View Details");
        viewDetailsButton.addSelectionListener(new ViewDetailsListener(this));
        // The dismiss control is an image label driven by a mouse listener, not a push button.
        Label dismissButton = new Label(this.errorPanel, 8);
        dismissButton.setImage(new IconFactory().getImage(IconName.ClosePanel));
        dismissButton.addMouseListener(new DismissListener(this));
        // Theme colours, each with a fixed RGB fallback passed alongside the key.
        Color backgroundColor = Theme.getColor("error-diagnostic-composite-background", new RGB(253, 231, 233));
        Color buttonColor = Theme.getColor("error-diagnostic-button-background", new RGB(159, 92, 92));
        Color borderColor = Theme.getColor("warning-composite-foreground", new RGB(188, 188, 188));
        // High contrast replaces the banner background and the text colour with a system colour.
        // The explicit backgrounds set next still apply to the icon, the text and the dismiss
        // label.
        if (ThemeSettings.INSTANCE.isHighContrast()) {
            this.errorPanel.setBackground(this.getContainer().getDisplay().getSystemColor(2));
            styledText.setForeground(this.getContainer().getDisplay().getSystemColor(2));
        }
        errorIcon.setBackground(backgroundColor);
        styledText.setBackground(backgroundColor);
        viewDetailsButton.setBackground(buttonColor);
        viewDetailsButton.setForeground(this.getContainer().getDisplay().getSystemColor(1));
        dismissButton.setBackground(backgroundColor);
        // The banner paints its own rounded fill and border instead of relying on the composite
        // background.
        this.paintErrorBorder(borderColor, backgroundColor);
        // A second header line in the same header panel, placed under the bold tools title.
        this.addSearchable(() -> {
            String labelText = "Proxy for License Manager, AI Helper and Team Sharing access";
            Label headerLabel = new Label(headerPanel, 0);
            headerLabel.setText(labelText);
            return new Pair<String, Label>(labelText, headerLabel);
        });
        Composite proxyPanel = new Composite(section, 0);
        // Three columns: the mode and credentials panel, a vertical separator, and the Direct
        // option panel.
        proxyPanel.setLayout(GridLayoutBuilder.create().setSpacing(-1, 0).setMargins(0, 0).setColumns(3).build());
        proxyPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        Composite useProxyPanel = new Composite(proxyPanel, 0);
        // The three columns lay out as: the Use label plus two radios; a spacer plus the Basic
        // auth row spanning two columns; a spacer plus the credentials spanning two columns.
        useProxyPanel.setLayout(GridLayoutBuilder.create().setSpacing(10, 5).setMargins(5, 0).setExtendedMargins(0, 0, 5, 0).setColumns(3).build());
        useProxyPanel.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
        Label useLabel = new Label(useProxyPanel, 0);
        useLabel.setText("Use:");
        this.addSearchable(() -> {
            String buttonText = "Network access proxy config.";
            // The field assigned here is read by selectProxyMode, loadSettings and applySettings.
            this.networkProxyButton = this.createRadioButton(useProxyPanel, buttonText);
            return new Pair<String, Button>(buttonText, this.networkProxyButton);
        });
        this.addSearchable(() -> {
            String buttonText = "System proxy config.";
            this.systemProxyButton = this.createRadioButton(useProxyPanel, buttonText);
            return new Pair<String, Button>(buttonText, this.systemProxyButton);
        });
        this.createSpacer(useProxyPanel);
        Composite basicAuthPanel = new Composite(useProxyPanel, 0);
        basicAuthPanel.setLayout(GridLayoutBuilder.create().setSpacing(5, 0).setColumns(2).setMargins(5, 0).setExtendedMargins(0, 0, 10, 0).build());
        basicAuthPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setSpan(2, 1).build());
        this.addSearchable(() -> {
            String labelText = "Basic auth credentials:";
            Label basicAuthLabel = new Label(basicAuthPanel, 0);
            basicAuthLabel.setText(labelText);
            basicAuthLabel.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).setAlignment(16384, 16777216).build());
            return new Pair<String, Label>(labelText, basicAuthLabel);
        });
        SwtUtils.addHelp(basicAuthPanel, "Introduce your credentials here if your proxy uses Basic authentication.\n\nLeave this blank if your proxy doesn't require authentication, or uses an authentication method other than Basic, such as NTLM.");
        this.createSpacer(useProxyPanel);
        Composite credentialsPanel = new Composite(useProxyPanel, 0);
        credentialsPanel.setLayout(GridLayoutBuilder.create().setSpacing(5, 5).setMargins(5, 0).setExtendedMargins(0, 0, 5, 0).setColumns(2).build());
        // A width hint of 0 keeps the fields' preferred width from widening the column; grab then
        // lets them fill the space.
        credentialsPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setHint(0, -1).setSpan(2, 1).build());
        this.addSearchable(() -> {
            String labelText = "Username:";
            Label usernameLabel = new Label(credentialsPanel, 0);
            usernameLabel.setText(labelText);
            return new Pair<String, Label>(labelText, usernameLabel);
        });
        this.usernameText = (Text) WidgetFactory.TEXT.create(credentialsPanel);
        this.usernameText.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(4, 4).build());
        // Username and password come from the stored service proxy config, not from the network
        // proxy.
        ProxySettings settings = ProxySettings.getInstance();
        this.usernameText.setText(settings.getServiceProxyConfig().getUsername());
        this.addSearchable(() -> {
            String labelText = "Password:";
            Label passwordLabel = new Label(credentialsPanel, 0);
            passwordLabel.setText(labelText);
            return new Pair<String, Label>(labelText, passwordLabel);
        });
        this.passwordText = (Text) WidgetFactory.PASSWORD.create(credentialsPanel);
        this.passwordText.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(4, 4).build());
        // The password reaches the field through a callback as a character array, not a String. A
        // null array gives an empty field.
        settings.getServiceProxyConfig().getPassword().access(cs -> {
            if (cs != null) {
                this.passwordText.setTextChars((char[]) cs);
            } else {
                this.passwordText.setText("");
            }
        });
        Button testConnectionButton = new Button(credentialsPanel, 64);
        testConnectionButton.setText("Test connectivity");
        testConnectionButton.setLayoutData(GridDataBuilder.createFill().setAlignment(131072, 4).setGrab(true, false).setSpan(2, 0).build());
        testConnectionButton.addSelectionListener(new TestConnectivityListener(this));
        this.addVerticalSeparator(proxyPanel);
        Composite directPanel = new Composite(proxyPanel, 0);
        directPanel.setLayout(GridLayoutBuilder.create().setSpacing(-1, 5).setMargins(5, 5).build());
        directPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        this.addSearchable(() -> {
            // Unlike the other two modes, Direct calls selectProxyMode through its own callback
            // rather than through a ProxyModeListener.
            this.directButton = new DescribedRadioButton(directPanel, "Direct connection", BundleInfo.getProductName() + " will connect directly, bypassing any configured system proxy", () -> this.selectProxyMode(this.directButton));
            this.directButton.setSelected(false);
            return this.directButton.getSearchable();
        });
        Composite spacerPanel = new Composite(section, 0);
        spacerPanel.setLayout(GridLayoutBuilder.create().setSpacing(5, 0).setMargins(5, 0).build());
        spacerPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    }

    private void paintErrorBorder(Color borderColor, Color backgroundColor) {
        // Fills the whole panel with the background, then strokes the border one pixel in from the
        // right and bottom so the line stays inside. Example: a 200 by 40 panel fills 200 by 40
        // and draws the outline from 0 to 199 and 0 to 39, with a 5 by 5 corner arc.
        this.errorPanel.addPaintListener(e -> {
            Point size = this.errorPanel.getSize();
            e.gc.setLineStyle(1);
            e.gc.setForeground(borderColor);
            e.gc.setBackground(backgroundColor);
            e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
            e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
        });
    }

    private void createErrorPanel(Composite parent) {
        // The banner sits in its own section; showErrorPanel packs that section and two ancestors
        // above it.
        Composite errorSection = ProxySettingsPanel.createSection(parent);
        this.errorPanel = new Composite(errorSection, 0);
        this.errorLayoutData = GridDataBuilder.createFill().setGrab(true, false).setAlignment(16384, 128).build();
        this.errorPanel.setLayout(GridLayoutBuilder.create().setHorizontalSpacing(10).setMargins(5, 5).setColumns(4).build());
        this.errorPanel.setLayoutData(this.errorLayoutData);
    }

    @NotNull
    private static Composite createToolsHeaderPanel(Composite parent) {
        Composite section = new Composite(parent, 0);
        section.setLayout(GridLayoutBuilder.create().setMargins(5, 10).setSpacing(0, 15).build());
        section.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        return section;
    }

    @NotNull
    private static Composite createPaddedComposite(Composite parent, int margin) {
        Composite composite = new Composite(parent, 0);
        composite.setLayout(GridLayoutBuilder.create().setSpacing(0, 5).setExtendedMargins(0, 0, 0, margin).build());
        composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        return composite;
    }

    private Button createRadioButton(Composite parent, String text) {
        // Each radio starts unselected. ProxyModeListener gets the button itself, matching the
        // sender comparison that selectProxyMode makes.
        Button radioButton = new Button(parent, 16);
        radioButton.setText(text);
        radioButton.setLayoutData(GridDataBuilder.createFill().build());
        radioButton.setSelection(false);
        radioButton.addSelectionListener(new ProxyModeListener(this, radioButton));
        return radioButton;
    }

    private void createSsoSection(Composite parent) {
        // Builds the SSO checkbox and an indented domain row. Only the domain field starts
        // disabled here; updateSsoFields sets both the field and the Check validity button from
        // the checkbox once loadSettings runs.
        Composite ssoOuterContainer = new Composite(parent, 0);
        ssoOuterContainer.setLayout(GridLayoutBuilder.create().setSpacing(-1, 5).build());
        ssoOuterContainer.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        Composite headerSection = ProxySettingsPanel.createSection(ssoOuterContainer);
        this.addSearchable(() -> {
            Label headerLabel = new Label(headerSection, 0);
            headerLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
            String labelText = "Single sign on";
            headerLabel.setText(labelText);
            return new Pair<String, Label>(labelText, headerLabel);
        });
        Composite mainSection = new Composite(ssoOuterContainer, 0);
        mainSection.setLayout(GridLayoutBuilder.create().setSpacing(-1, 0).setMargins(0, 0).build());
        mainSection.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        Composite ssoButtonRow = new Composite(mainSection, 0);
        ssoButtonRow.setLayout(GridLayoutBuilder.create().setSpacing(5, 0).setColumns(2).setMargins(5, 5).build());
        ssoButtonRow.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        this.addSearchable(() -> {
            String buttonText = "Use enterprise identity provider";
            this.ssoButton = new Button(ssoButtonRow, 32);
            this.ssoButton.setText(buttonText);
            this.ssoButton.addSelectionListener(new SsoToggleListener(this));
            return new Pair<String, Button>(buttonText, this.ssoButton);
        });
        // Indent of 40 on macOS and 60 elsewhere, used as one of the domain row's extended
        // margins.
        int indentation = OperatingSystem.isMac() ? 40 : 60;
        Composite domainSection = new Composite(mainSection, 0);
        domainSection.setLayout(GridLayoutBuilder.create().setSpacing(5, 5).setMargins(5, 0).setExtendedMargins(0, 0, 5, indentation).setColumns(2).build());
        domainSection.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        this.addSearchable(() -> {
            String labelText = "Domain:";
            Label domainLabel = new Label(domainSection, 0);
            domainLabel.setText(labelText);
            return new Pair<String, Label>(labelText, domainLabel);
        });
        this.domainText = (Text) WidgetFactory.TEXT.create(domainSection);
        this.domainText.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(4, 4).build());
        // A null stored domain leaves the field empty.
        String domain = AppSettings.getInstance().getSsoDomain();
        if (domain != null) {
            this.domainText.setText(domain);
        }
        this.domainText.setEnabled(false);
        this.checkValidityButton = new Button(domainSection, 64);
        this.checkValidityButton.setLayoutData(GridDataBuilder.createFill().setAlignment(131072, 4).setGrab(true, false).setSpan(2, 0).build());
        this.checkValidityButton.setText("Check validity");
        this.checkValidityButton.addSelectionListener(new SsoCheckListener(this));
    }

    final void updateSsoFields() {
        // The domain and Check validity follow the SSO checkbox. A disabled domain keeps its text,
        // and applySettings still saves it.
        boolean enabled = this.ssoButton.getSelection();
        this.domainText.setEnabled(enabled);
        this.checkValidityButton.setEnabled(enabled);
    }

    final void checkSsoSetting() {
        // Works on a copy so the check uses the domain currently typed without replacing the
        // stored AppSettings. applySettings updates the proxy singleton for the check only; the
        // saved values are taken again once it ends.
        AppSettings settings = AppSettings.getInstance().copy();
        // On a validation error the message is shown and no check runs; applySettings wrote
        // nothing in that case.
        ValidationError validationResult = this.applySettings(settings);
        if (validationResult != null) {
            MessageBoxes.showError(this.control.getShell(), validationResult.title, validationResult.description);
            return;
        }
        // A progress dialog with a single Cancel button.
        Dialog progressDialog = new ProgressDialog(this.control.getShell(), "Check SSO setting", null, "Checking SSO setting...", 0, new String[]{"Cancel"}, -1);
        ListenableFuture<Void> testFuture = BackgroundTasks.submit(() -> {
            // HttpClientProvider.get() is called on the background task, after applySettings
            // updated the ProxySettings singleton. The domain comes from the copy, so it is the
            // value typed on the page. The call uses a timeout of 30000.
            new LicenseServerClient(HttpClientProvider.get()).checkSsoDomain(settings.getSsoDomain(), 30000);
            return null;
        }, "Check SSO setting");
        // True only while the progress dialog is open; results arriving after it closed are not shown
        AtomicReference<Boolean> dialogResultRef = new AtomicReference<Boolean>(false);
        // Both outcomes close the dialog on the UI thread. The success message appears only while
        // dialogResultRef is still true.
        BackgroundTasks.onComplete(testFuture, v -> SwtUtils.runInUiThread(this.control, () -> {
            Boolean result = dialogResultRef.get();
            progressDialog.close();
            if (result.booleanValue()) {
                MessageBoxes.showInfo(this.control.getShell(), "Check SSO setting", "Check successful");
            }
        }), error -> {
            // Failures are logged whether or not the dialog is still open.
            Logger.error(error);
            SwtUtils.runInUiThread(this.control, () -> {
                Boolean result = dialogResultRef.get();
                progressDialog.close();
                if (result.booleanValue()) {
                    MessageBoxes.showException(this.control.getShell(), "Check failed", error);
                }
            });
        });
        // The flag is set before open and cleared after open returns. A result that arrives later
        // only closes the dialog and shows nothing.
        dialogResultRef.set(true);
        progressDialog.open();
        dialogResultRef.set(false);
        ProxySettings.reload();
    }

    private void createSpacer(Composite parent) {
        // Empty composite that fills the first column of a useProxyPanel row, so the next panel
        // lines up under the radios.
        Composite spacerComposite = new Composite(parent, 0);
        spacerComposite.setLayout(GridLayoutBuilder.create().build());
        spacerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    }

    final void setProxyFieldsEnabled(boolean enabled) {
        // Toggles only the network fields; the tools and SSO widgets are left unchanged.
        this.protocolCombo.setEnabled(enabled);
        this.hostText.setEnabled(enabled);
        this.portText.setEnabled(enabled);
    }

    private void updateAuthFieldsEnabled() {
        // Returns without change when the Direct control or either text field is disposed.
        if (this.isAuthUnavailable()) {
            return;
        }
        // Direct needs no credentials, so username and password are disabled while it is selected
        // and enabled for the other two modes.
        boolean disabled = this.directButton.isSelected();
        this.usernameText.setEnabled(!disabled);
        this.passwordText.setEnabled(!disabled);
    }

    private boolean isAuthUnavailable() {
        return this.directButton.isDisposed() || SwtUtils.isDisposed(this.usernameText) || SwtUtils.isDisposed(this.passwordText);
    }

    final void testConnectivity() {
        // Follows the same pattern as checkSsoSetting: validate and apply to a copy, then test
        // license server connectivity on a background task behind a progress dialog. Unlike the
        // SSO check, it also drives the error banner: success hides it, and failure stores
        // formatted details and shows it.
        AppSettings settings = AppSettings.getInstance().copy();
        ValidationError validationResult = this.applySettings(settings);
        if (validationResult != null) {
            MessageBoxes.showError(this.control.getShell(), validationResult.title, validationResult.description);
            return;
        }
        Dialog progressDialog = new ProgressDialog(this.control.getShell(), "Test connectivity", null, "Testing connectivity...", 0, new String[]{"Cancel"}, -1);
        ListenableFuture<Void> testFuture = BackgroundTasks.submit(() -> {
            // Uses the no-argument client, unlike checkSsoSetting, with a timeout of 30000.
            new LicenseServerClient().testConnection(30000);
            return null;
        }, "License Manager connectivity check");
        // True only while the progress dialog is open; results arriving after it closed are not shown
        AtomicReference<Boolean> dialogResultRef = new AtomicReference<Boolean>(false);
        BackgroundTasks.onComplete(testFuture, v -> SwtUtils.runInUiThread(this.control, () -> {
            Boolean result = dialogResultRef.get();
            progressDialog.close();
            if (result.booleanValue()) {
                // The banner is hidden only when the dialog was still open at completion.
                SwtUtils.runInUiThread(this.control, () -> this.showErrorPanel(false));
                MessageBoxes.showInfo(this.control.getShell(), "Test connectivity", "Connection successful");
            }
        }), error -> {
            Logger.error(error);
            // Stored before the UI tasks are queued, so View Details shows the text of this
            // failure.
            this.errorDetails = ErrorFormatter.format("", error);
            // The banner is shown even after a cancel; only the details dialog depends on
            // dialogResultRef.
            SwtUtils.runInUiThread(this.control, () -> this.showErrorPanel(true));
            SwtUtils.runInUiThread(this.control, () -> {
                Boolean result = dialogResultRef.get();
                progressDialog.close();
                if (result.booleanValue()) {
                    // The details dialog gets the copy, so it reflects the values that were
                    // tested.
                    this.showErrorDialog(settings);
                }
            });
        });
        dialogResultRef.set(true);
        progressDialog.open();
        dialogResultRef.set(false);
        // Runs as soon as open returns, whether or not the background task has finished.
        ProxySettings.reload();
    }

    private boolean isPortValid() {
        // A null from SwtUtils.getInteger counts as invalid. Otherwise 1 through 65535 pass, so 0
        // and 65536 fail.
        Integer port = SwtUtils.getInteger(this.portText);
        return port != null && port > 0 && port < 65536;
    }

    /**
     * Runs validate() first and writes nothing if it fails. On success it always writes the
     * network proxy values to the ProxySettings singleton, even when the given settings object is
     * a copy. Callers such as testConnectivity and checkSsoSetting pass a copy and reload the
     * saved values into the singleton once their check ends.
     */
    final ValidationError applySettings(AppSettings settings) {
        ValidationError validationResult = this.validate();
        if (validationResult != null) {
            return validationResult;
        }
        boolean useProxy = this.useProxyCheckbox.getSelection();
        ProxyProtocol protocol = ProxyProtocol.fromText(this.protocolCombo.getText());
        String host = this.hostText.getText().trim();
        String portText = this.portText.getText().trim();
        // parseInt cannot fail here when the proxy is on, because validate already required
        // in-range digits. With the proxy off, the port is stored as 0 whatever the field holds.
        int port = useProxy ? Integer.parseInt(portText) : 0;
        // The singleton is written separately from the passed settings. Host and protocol are
        // written even when the proxy is off.
        ProxySettings settingsInternal = ProxySettings.getInstance();
        settingsInternal.setProxyEnabled(useProxy);
        settingsInternal.setProxyHost(host);
        settingsInternal.setProxyPort(port);
        settingsInternal.setProxyProtocol(protocol);
        settings.setProxyEnabled(useProxy);
        settings.setProxy(new ProxyInfo(protocol, host, port));
        if (!FeatureFlag.ROBO.isEnabled()) {
            boolean ssoEnabled = this.ssoButton.getSelection();
            String domain = this.domainText.getText().trim();
            settings.setSsoEnabled(ssoEnabled);
            settings.setSsoDomain(domain);
            // Any state other than the network radio being selected marks the service proxy as
            // separate, including the state where no radio is selected.
            boolean bypassNetworkProxy = !this.networkProxyButton.getSelection();
            settings.setServiceProxySeparate(bypassNetworkProxy);
            settingsInternal.setServiceProxySeparate(bypassNetworkProxy);
            ServiceProxyConfig bootstrapSettings = settings.getServiceProxyConfig();
            // selectProxyMode keeps Direct and System exclusive, so at most one of the next two
            // branches sets the mode. With the network radio selected, the mode keeps whatever
            // value the settings object already held.
            if (this.directButton.isSelected()) {
                bootstrapSettings.setMode(ServiceProxyMode.NO_PROXY);
                settingsInternal.setServiceProxyConfig(bootstrapSettings);
            }
            if (this.systemProxyButton.getSelection()) {
                bootstrapSettings.setMode(ServiceProxyMode.SYSTEM);
                settingsInternal.setServiceProxyConfig(bootstrapSettings);
            }
            // Direct clears the stored username and password. Every other state saves what is
            // typed, including the network radio.
            if (this.directButton.isSelected()) {
                bootstrapSettings.setUsername("");
                bootstrapSettings.setPassword(new SecretChars("".toCharArray()));
                settingsInternal.setServiceProxyConfig(bootstrapSettings);
            } else {
                bootstrapSettings.setUsername(this.usernameText.getText());
                bootstrapSettings.setPassword(new SecretChars(this.passwordText.getTextChars()));
                settingsInternal.setServiceProxyConfig(bootstrapSettings);
            }
        }
        return null;
    }

    final void selectProxyMode(Object sender) {
        // Clears all three, then selects the sender. This gives radio behaviour across plain
        // buttons and a DescribedRadioButton that sit in different panels. A sender matching none
        // of them leaves all three cleared, and the credentials are then enabled or disabled to
        // match.
        this.networkProxyButton.setSelection(false);
        this.systemProxyButton.setSelection(false);
        this.directButton.setSelected(false);
        if (sender == this.networkProxyButton) {
            this.networkProxyButton.setSelection(true);
        } else if (sender == this.systemProxyButton) {
            this.systemProxyButton.setSelection(true);
        } else if (sender == this.directButton) {
            this.directButton.setSelected(true);
        }
        this.updateAuthFieldsEnabled();
    }

    final void showErrorPanel(boolean show) {
        if (FeatureFlag.ROBO.isEnabled()) {
            return;
        }
        // Exclude and visibility change together, so a hidden banner takes no space. Packing the
        // banner's section, the tools section and the scrolled content in turn resizes each one to
        // its new preferred size.
        this.errorLayoutData.exclude = !show;
        this.errorPanel.setVisible(show);
        this.errorPanel.getParent().pack();
        this.errorPanel.getParent().getParent().pack();
        this.errorPanel.getParent().getParent().getParent().pack();
    }

    final void showErrorDialog(AppSettings settings) {
        // Opens with whatever errorDetails holds at the time, which is null before any test has
        // failed.
        new ErrorDetailsDialog(this.getContainer().getShell(), this.errorDetails, settings).open();
    }
}
