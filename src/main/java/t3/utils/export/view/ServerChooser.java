/*
 * Builds a labelled row that shows the current server name beside a server icon and a Choose
 * button. A click on the button runs the given choose action and then asks the user for a
 * connection. The picked connection's description replaces the server label's text, and the
 * connection itself goes to onChoose.
 */
package t3.utils.export.view;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class ServerChooser extends Composite {
	public ServerChooser(Composite parent, int style, String label, String initialServer, Runnable choose, Consumer onChoose) {
		super(parent, style);
		build(label, initialServer, choose, onChoose);
	}

	private void build(String text, String serverName, Runnable choose, Consumer onChoose) {
		setLayout(GridLayoutFactory.create()
				.setColumns(2)
				.build());
		setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false)
				.build());

		Label label = new Label(this, SWT.NONE);
		label.setText(text);

		// A nested three-column grid keeps the icon, the name label and the button on one row, so
		// the outer grid's two columns hold the caption and this group.
		Composite serverComposite = new Composite(this, SWT.NONE);
		serverComposite.setLayout(GridLayoutFactory.create()
				.setSpacing(5, 5)
				.setColumns(3)
				.build())
		;
		serverComposite.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.CENTER)
				.setGrab(true, false)
				.build())
		;

		Label serverImage = new Label(serverComposite, SWT.NONE);
		serverImage.setImage(IconLoader.load(IconName.Server));

		CLabel serverLabel = new CLabel(serverComposite, SWT.NONE);
		serverLabel.setLayoutData(GridDataBuilder.create()
				.setIndent(0, 2)
				.setGrab(true, false)
				.build()
		);
		serverLabel.setText(serverName);

		Button button = new Button(serverComposite, SWT.PUSH);
		button.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		button.setText("Choose");
		// The listener gets this composite so the pick dialog can use its shell, and it gets
		// serverLabel so it can write the chosen description there.
		button.addSelectionListener(new ChooseSelectionListener(this, choose, serverLabel, onChoose));
	}
}
