package t3.utils.export.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.TextUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionIcons;
import t3.utils.gui.ImageFactory;
import t3.utils.i18n.Messages;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Panel that displays connection information and allows connecting or switching connections.
 * <p>
 * Shows a prompt to connect if not connected, or displays connection details and actions if connected.
 *
 */
public abstract class ConnectionInfoPanel extends Composite {

	private final Label nameLabel;
	private final Composite promptPanel;
	private final Composite connectedPanel;
	/**
	 * Switches between promptPanel and connectedPanel; only topControl is visible.
	 */
	private final StackLayout pageStack;
	private final Label iconLabel;
	private final Link connectLink;
	private final Link switchLink;


	/**
	 * Returns the link used to initiate a connection.
	 *
	 * @return the connect Link widget
	 */
	public Link getConnectLink() {
		return connectLink;
	}

	/**
	 * Untruncated display name. It is null while the prompt is shown, which makes updateNameText a
	 * no-op.
	 */
	private String fullName = null;

	/**
	 * Creates a new ConnectionInfoPanel with the given parent, handler, labels, and icons.
	 *
	 * @param parent         the parent composite
	 * @param h              the handler for connection actions
	 * @param connectLabel   the label for the connect link
	 * @param connectIcon    the icon name for the connect icon
	 */
	public ConnectionInfoPanel(Composite parent, ConnectionHandler h, String connectLabel, String connectIcon) {
		super(parent, SWT.NONE);

		setLayout(GridLayoutFactory.create().build());
		setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		Composite thisComposite = new Composite(this, SWT.NONE);
		thisComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		pageStack = new StackLayout();
		thisComposite.setLayout(pageStack);

		promptPanel = new Composite(thisComposite, SWT.NONE);
		promptPanel.setLayout(GridLayoutFactory.create().build());

		connectLink = new Link(promptPanel, SWT.NONE);
		connectLink.setText("<a>" + connectLabel + "</a>");
		connectLink.addSelectionListener(new ConnectLinkListener(this, h));
		connectLink.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).setAlignment(SWT.LEFT, SWT.CENTER).build());

		connectedPanel = new Composite(thisComposite, SWT.NONE);
		connectedPanel.setLayout(GridLayoutFactory.create().setColumns(3).build());

		iconLabel = new Label(connectedPanel, SWT.NONE);
		iconLabel.setImage(ImageFactory.load(connectIcon));

		nameLabel = new Label(connectedPanel, SWT.NONE);
		nameLabel.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		// Recompute truncation whenever the panel is resized.
		addListener(SWT.Resize, e -> refresh());

		// set default label name for connection info
		Messages.localizeText(nameLabel, "MF_SQL_MONGO_TARGET_CONNECTION_INFO_LABEL");

		switchLink = new Link(connectedPanel, SWT.NONE);
		switchLink.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).setAlignment(SWT.LEFT, SWT.CENTER).build());
		switchLink.setText("(<a>Switch connection</a>)");
		switchLink.addSelectionListener(new SwitchLinkListener(this, h));
		Messages.localize(switchLink, "MF_SQL_MONGO_TARGET_SWITCH_CONNECTION_LINK");

		// Starts in the prompt state.
		pageStack.topControl = promptPanel;

		refresh();
	}

	/**
	 * Refreshes the display, truncating the connection name if necessary to fit the available space.
	 */
	public void refresh() {
		// Deferred through WidgetUtils.runAsync; updateNameText reads the bounds current when it
		// runs.
		WidgetUtils.runAsync(ConnectionInfoPanel.this, (Runnable) this::updateNameText);
	}

	/**
	 * Updates the text shown in the connection name label.
	 * Truncates the name if it would overflow the available space.
	 */
	public void updateNameText() {
		if (fullName != null) {
			// The GC holds a native resource, so the finally block always disposes it.
			final GC gc = new GC(nameLabel);
			try {
				int width = gc.textExtent(fullName).x;

				// width left for the name label in the connected panel
				int max = connectedPanel.getBounds().width - iconLabel.getImage().getBounds().width - ((GridLayout) connectedPanel.getLayout()).marginLeft
						- ((GridLayout) connectedPanel.getLayout()).marginRight - ((GridLayout) connectedPanel.getLayout()).marginWidth * 2
						- ((GridLayout) connectedPanel.getLayout()).horizontalSpacing - gc.textExtent("(<a>disconnect</a>)").x;

				// max subtracts the icon, margins, spacing and the width of the literal
				// "(<a>disconnect</a>)" string, markup included, from the panel width. Example:
				// 400 - 16 - 0 - 0 - 2*5 - 5 - 120 = 249 px.
				if (width > max) {
					// Drops one character at a time from the right until the text fits max - 2,
					// matching the +2 in the width hint. If nothing fits, it stops at the empty
					// string.
					int i = 0;
					String name = TextUtils.left(fullName, fullName.length() - i);
					while (gc.textExtent(name).x > max - 2 && i < fullName.length()) {
						i++;
						name = TextUtils.left(fullName, fullName.length() - i);
					}
					// The cast below relies on the GridData set on nameLabel in the constructor.
					nameLabel.setText(name);
					((GridData) nameLabel.getLayoutData()).widthHint = gc.textExtent(name).x + 2;
				} else {
					nameLabel.setText(fullName);
					((GridData) nameLabel.getLayoutData()).widthHint = gc.textExtent(nameLabel.getText()).x + 2;
				}

				// Relayout so the new widthHint takes effect.
				connectedPanel.layout(true, true);

			} finally {
				gc.dispose();
			}
		}

	}

	/**
	 * Shows the connection prompt panel.
	 */
	public void showPrompt() {
		pageStack.topControl = promptPanel;
		// Clearing fullName makes any pending updateNameText leave the label alone.
		fullName = null;
		layout(true, true);
	}

	/**
	 * Shows the connected panel with the connection's name and actions.
	 *
	 * @param c              the connection to display
	 * @param databaseName   the name of the database
	 * @param userName       the user name
	 */
	public void showConnection(Connection c, String databaseName, String userName) {
		Connection2 info = c.getInfo();
		String connectionName = info.getName();
		// The full text is set now; the deferred refresh truncates it if needed.
		nameLabel.setText(formatName(connectionName, databaseName, userName));
		fullName = formatName(connectionName, databaseName, userName);
		nameLabel.setToolTipText(info.getDescription());
		// The read-only icon appears only when the feature is enabled and the connection is
		// read-only.
		iconLabel.setImage(ConnectionIcons.getStatusIcon(BundleInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && info.isReadOnly()));

		WidgetUtils.highlight(nameLabel);
		pageStack.topControl = connectedPanel;
		refresh();
		layout(true, true);
	}

	/**
	 * Formats the connection name for display.
	 *
	 * @param name         the connection name
	 * @param databaseName the database name
	 * @param userName     the user name
	 * @return the formatted name string
	 */
	public abstract String formatName(String name, String databaseName, String userName);

	/**
	 * Colors are pushed to each child explicitly so the whole panel looks uniform.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		nameLabel.setBackground(color);
		promptPanel.setBackground(color);
		connectedPanel.setBackground(color);
		iconLabel.setBackground(color);
		connectLink.setBackground(color);
		switchLink.setBackground(color);
	}

	@Override
	public void setForeground(Color foreground) {
		super.setForeground(foreground);
		nameLabel.setForeground(foreground);
		promptPanel.setForeground(foreground);
		connectedPanel.setForeground(foreground);
		iconLabel.setForeground(foreground);
		connectLink.setForeground(foreground);
		switchLink.setForeground(foreground);
	}
}
