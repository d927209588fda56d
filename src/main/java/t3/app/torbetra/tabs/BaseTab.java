package t3.app.torbetra.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.torbetra.MongoAppController;
import t3.utils.connman.Connection;

/**
 * A tab of the synchronization window: a page that names the source and target connections above
 * the content its subclass adds.
 */
public abstract class BaseTab extends Composite {
    protected final Connection sourceConnection;
    protected final Connection targetConnection;
    protected final MongoAppController window;

    protected BaseTab(Connection sourceConnection, Connection targetConnection, Composite parent, MongoAppController window) {
        super(parent, SWT.NONE);
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.window = window;
        // One column, so the header sits above whatever a subclass adds after this constructor
        // returns.
        setLayout(new GridLayout(1, false));
        Label header = new Label(this, SWT.NONE);
        // The header text is fixed when the tab is built.
        header.setText("From " + name(sourceConnection) + " to " + name(targetConnection));
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private static String name(Connection connection) {
        // A missing connection shows as "(not connected)" rather than failing the tab.
        return connection == null ? "(not connected)" : connection.getName();
    }

    /** Called when the tab is brought to front. */
    public abstract void onActivate();
}
