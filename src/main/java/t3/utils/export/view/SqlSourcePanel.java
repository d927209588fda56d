package t3.utils.export.view;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import t3.veltavio.connection.ConnectionConfig;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.i18n.Messages;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Panel that allows user to connect or disconnect from SQL.
 * It also shows connection details when connected.
 *
 */
public class SqlSourcePanel extends Composite {

	private final CLabel hostLabel;
	private final CLabel nameLabel;
	private final CLabel databaseLabel;

	private final Composite connectPanel;
	private final Composite connectedPanel;
	
	/**
	 * isConnected reads topControl, so this layout is the only record of connection state.
	 */
	final private StackLayout pageStack;
	
	// its width decides whether the menu button is shown
	private final Label sizeProbe;
	/**
	 * Shown only when sizeProbe is exactly 1 px wide; package-visible for the listener classes.
	 */
	final Button menuButton;

	
	/**
	 * Creates the panel that allows user to disconnect from SQL connection.
	 * 
	 */
	public SqlSourcePanel(Composite parent, SqlCallbacks callbacks) {
		// Shows the database row by default.
		this(parent, callbacks, true);
	}

	
	/**
	 * Creates the panel that allows user to disconnect from SQL connection.
	 * 
	 * @param parent
	 * @param callbacks to perform actions from gui
	 */
	public SqlSourcePanel(Composite parent, SqlCallbacks callbacks, boolean showDatabaseInfo) {
		super(parent, SWT.NONE);
		
		setLayout(GridLayoutFactory.create()
				.setColumns(2)
				.build())
		;
		setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, true)
				.build())
		;
		
		Composite thisComposite = new Composite(this, SWT.NONE);
		thisComposite.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, true)
				.build()
		);
		pageStack = new StackLayout();
		thisComposite.setLayout(pageStack);
		
		connectPanel = createConnectPanel(callbacks, thisComposite);
		
		// Must be assigned before createDatabaseRow, which adds controls to connectedPanel.
		connectedPanel = createUserRow(thisComposite);
		
		hostLabel = new CLabel(connectedPanel, SWT.NONE);
		Label image = new Label(connectedPanel, SWT.NONE);
		image.setImage(IconLoader.load(IconName.ServerSql));
		
		nameLabel = new CLabel(connectedPanel, SWT.NONE);
		nameLabel.setLayoutData(GridDataBuilder.createFill().build());
		// set default label name for connection info
		Messages.localize(nameLabel, "MF_SQL_SOURCE_SQL_CONNECTION_NAME_LABEL");

		// Must follow nameLabel, because grid cells fill in creation order.
		databaseLabel = createDatabaseRow(callbacks, showDatabaseInfo);
		
		// Grabs leftover width in the row. When it is squeezed to 1 px, updateButtonVisibility
		// shows the menu button.
		sizeProbe = new Label(connectedPanel, SWT.NONE);
		sizeProbe.setText(" ");
		sizeProbe.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
		
		sizeProbe.addControlListener(new SizeControlListener(this));
		
		// The menu belongs to the shell, so it is disposed explicitly together with menuButton
		// below.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		WidgetUtils.attachMenu(parent, menu);
		
		menuButton = new Button(this, SWT.ARROW | SWT.DOWN);
		menuButton.addSelectionListener(new MenuOpenAdapter(this, menu, callbacks));
		menuButton.addDisposeListener(e -> menu.dispose());
		menuButton.setLayoutData(GridDataBuilder.createFill().setGrab(false, true).build());
		
		// Starts in the connect-prompt state.
		pageStack.topControl = connectPanel;
		
		// Also schedules the menu-button visibility check.
		relayout();
	}


	/**
	 * Creates the row which shows the database we're connected to,
	 * followed by the disconnect link.
	 * 
	 * 
	 * @param callbacks
	 * @param showDatabaseInfo
	 * @return the database label, or null if it is not shown
	 */
	@Nullable private CLabel createDatabaseRow(SqlCallbacks callbacks, boolean showDatabaseInfo) {
		// Returns null when showDatabaseInfo is false; showConnection checks for that.
		CLabel db = null;
		if(showDatabaseInfo) {
			Label imageLabel2 = new Label(connectedPanel, SWT.NONE);
			imageLabel2.setImage(IconLoader.load(IconName.Database));
			
			db = new CLabel(connectedPanel, SWT.NONE);
			db.setLayoutData(GridDataBuilder.createFill().build());
		}
		
		Link disconnectLink = new Link(connectedPanel, SWT.NONE);
		disconnectLink.setLayoutData(GridDataBuilder.createFill().setGrab(false, true).setAlignment(SWT.LEFT, SWT.CENTER).build());
		disconnectLink.setText("(<a>disconnect</a>)");
		disconnectLink.addSelectionListener(new DisconnectSelectionAdapter(this, callbacks));
		Messages.localize(disconnectLink, "MF_SQL_SOURCE_SQL_DISCONNECT_LINK");
		return db;
	}

	/**
	 * Creates row which shows username.
	 * 
	 * @param thisComposite
	 * 
	 * @return
	 */
	@NotNull private Composite createUserRow(Composite thisComposite) {
		// Eight columns fit user icon, host, server icon, name, database icon, database label,
		// disconnect link and sizeProbe. Without database info, two cells stay empty.
		Composite c = new Composite(thisComposite, SWT.NONE);
		c.setLayout(GridLayoutFactory.create()
				.setColumns(8)
				.build())
		;
		
		Label imageLabel = new Label(c, SWT.NONE);
		imageLabel.setImage(IconLoader.load(IconName.User));
		return c;
	}


	/**
	 * Creates cluster of UI elements which show prompt to connect
	 * to remote database.
	 * 
	 * @param callbacks
	 * @param parent
	 * @return
	 */
	@NotNull private Composite createConnectPanel(SqlCallbacks callbacks, Composite parent) {
		Composite connectPanel  = new Composite(parent, SWT.NONE);
		connectPanel.setLayout(GridLayoutFactory.create()
				.build())
		;
		Link connectLink = new Link(connectPanel, SWT.NONE);
		connectLink.setText("<a>Click here to connect to a server ...</a>");
		connectLink.addSelectionListener(new QueryType(this, callbacks));
		connectLink.setLayoutData(GridDataBuilder.createFill().setGrab(false, true).
				setAlignment(SWT.LEFT, SWT.CENTER).build())
		;
		Messages.localize(connectLink, "MF_SQL_SOURCE_SQL_CONNECTION_LINK");
		return connectPanel;
	}
	
	
	/**
	 * Adds a single item, chosen by the connection state at call time.
	 */
	private void populateMenu(Menu menu, SqlCallbacks callbacks) {
		if(isConnected()) {
			MenuItem m = new MenuItem(menu, SWT.NONE);
			m.setText("Disconnect");
			m.addSelectionListener(new MenuDisconnectSelectionAdapter(this, callbacks));
		}
		else {
			MenuItem m = new MenuItem(menu, SWT.NONE);
			m.setText("Connect to SQL Server");
			m.addSelectionListener(new ConnectMenuItemAdapter(this, callbacks));
		}
	}

	final void updateButtonVisibility() {
		// The deferred code checks disposal because the panel may be gone by the time it runs.
		WidgetUtils.runLater(() -> {
			if(!menuButton.isDisposed()) {
				boolean b = sizeProbe.getBounds().width == 1;
				menuButton.setVisible(b);
			}
		});
	}


	/**
	 * Returns true if this panel is in "connected" state.
	 *
	 * @return true if connected, false otherwise
	 */
	private boolean isConnected() {
		return pageStack.topControl == connectedPanel;
	}

	/**
	 * Shows the connect prompt panel and hides the connected panel.
	 */
	public void showConnectPrompt() {
		pageStack.topControl = connectPanel;
		relayout();
	}

	/**
	 * Recalculates layout of the page.
	 * <p>
	 * Redraw is disabled while laying out.
	 *
	 */
	protected void relayout() {
		// Redraw is off during the nested layout; finally re-enables it even if layout throws.
		setRedraw(false);
		try {
			layout(true, true);
		} finally {
			setRedraw(true);
		}
		updateButtonVisibility();
	}


	/**
	 * Show all information about a connection to remote SQL database.
	 * 
	 * @param config
	 */
	public void showConnection(ConnectionConfig config) {
		// The host shows in hostLabel for Oracle, and the location for other dialects.
		String url = config.getHost();
		if(config.getDialect().isOracle()) {
			hostLabel.setText(url);
		}
		else {
			hostLabel.setText(config.getLocation());
		}
		
		String name = config.getName();
		if(StringUtils.isBlank(name)) {
			name = "(unnamed connection)";
		}
		nameLabel.setText(name);
		nameLabel.setToolTipText(config.getDescription(true));
		
		// Null when the panel was built without database info. A blank database shows as "<default>".
		if(databaseLabel != null) {
			String database = config.databaseName();
			if(StringUtils.isBlank(database)) {
				database = "<default>";
			}
			databaseLabel.setText(database);
		}
		pageStack.topControl = connectedPanel;
		relayout();
	}


}
