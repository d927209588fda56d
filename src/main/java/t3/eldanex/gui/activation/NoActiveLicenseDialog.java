/*
 * Dialog titled "No active license" whose body is the panel built by
 * LinkBarFactory.createNoLicensePanel. The panel's callback sets RETURN_CODE_ACTIVATE and closes,
 * so the caller can tell an activation request from the Close button, which uses the cancel id.
 * The shell cannot shrink below its initial size and opens centred on its parent.
 */
package t3.eldanex.gui.activation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NoActiveLicenseDialog extends TrayDialog
{
	/**
	 * Distinct from the JFace OK (0) and CANCEL (1) return codes.
	 */
	public static final int RETURN_CODE_ACTIVATE = 2;

	public NoActiveLicenseDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("No active license");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		LinkBarFactory linkBarFactory = new LinkBarFactory("");
		// The callback sets the return code before closing, so open() returns 2 when activation is
		// requested.
		return linkBarFactory.createNoLicensePanel(parent, () -> { setReturnCode(RETURN_CODE_ACTIVATE); close(); });
	}

	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();
		// The initial computed size becomes the minimum, so the user can enlarge the dialog but
		// not shrink it.
		getShell().setMinimumSize (getShell().getSize());
	}

	@Override
	protected Point getInitialLocation(Point initialSize)
	{
		//override dialog center position
		Rectangle parentBounds = getParentShell().getBounds();
		// For example, a parent at x 100 with width 800 and a 400-wide dialog gives (800 - 400) /
		// 2 + 100 = 300. A dialog wider than the parent gets a negative offset.
		int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
		int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
		return new Point(x, y);
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		// Replaces the default OK and Cancel pair with a single Close button; pressing it returns
		// the cancel code.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}
}
