/*
 * Builds a status strip for the index view from two nested StackLayouts. The outer one on
 * stackHost switches between a label with the index count and a status panel. The inner one on
 * progressHost switches that status panel between an indeterminate progress bar with a caption and
 * a plain message. showTask and showEmptyState choose which layer is on top, while setIndexCount
 * fills the count and size labels.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import app.utils.Messages;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class IndexProgressPanel {

	private Composite stackHost;

	/**
	 * stackLayout picks between countLabel and statusPanel; progressLayout picks between
	 * progressPanel and messagePanel.
	 */
	private StackLayout progressLayout = new StackLayout(), stackLayout = new StackLayout();
	private Label countLabel;
	private ProgressBar progressBar;
	private Label progressLabel;

	private Label messageLabel;
	private Label iconLabel;
	private Label sizeLabel;
	private Composite progressPanel;
	private Composite messagePanel;
	private Composite progressHost;
	private Composite statusPanel;

	public IndexProgressPanel(Composite parent) {

		Composite composite = SwtUtils.createComposite(parent, 1, true, true, false, true);

		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayoutData(
				GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
		// Three columns hold the stacked area, a vertical separator and the size label, so the
		// size stays visible whichever stack layer is shown.
		panel.setLayout(GridLayoutBuilder.create().setColumns(3).build());

		stackHost = new Composite(panel, SWT.NONE);
		stackHost.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, true)
				.build());
		stackHost.setLayout(stackLayout);

		// empty state (shows the index count)

		countLabel = new Label(stackHost, SWT.NONE);
		countLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, true)
				.build());

		// build in progress or build feedback

		statusPanel = new Composite(stackHost, SWT.NONE);
		statusPanel.setLayout(GridLayoutBuilder.create().setColumns(3).build());
		statusPanel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, true)
				.build());

		iconLabel = new Label(statusPanel, SWT.NONE);
		iconLabel.setLayoutData(GridDataBuilder.createFill().build());

		progressHost = new Composite(statusPanel, SWT.NONE);
		progressHost.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setSpan(2, 1)
				.setGrab(true, true).build());
		// progressLayout is installed before its two children are created, and its topControl is
		// set only by showTask.
		progressHost.setLayout(progressLayout);

		progressPanel = new Composite(progressHost, SWT.NONE);
		progressPanel.setLayout(GridLayoutBuilder.create().setColumns(2).build());
		progressPanel.setLayoutData(GridDataBuilder.createFill().build());

		// INDETERMINATE makes the bar animate without a value, so no maximum or selection is ever
		// set.
		progressBar = new ProgressBar(progressPanel, SWT.INDETERMINATE);
		progressBar.setMinimum(0);
		progressBar.setLayoutData(GridDataBuilder.createFill().build());

		progressLabel = new Label(progressPanel, SWT.NONE);
		progressLabel.setLayoutData(GridDataBuilder.createFill().build());

		// build notification

		messagePanel = new Composite(progressHost, SWT.NONE);
		messagePanel.setLayout(GridLayoutBuilder.create().build());
		messagePanel.setLayoutData(GridDataBuilder.createFill().build());

		messageLabel = new Label(messagePanel, SWT.NONE);
		messageLabel.setLayoutData(GridDataBuilder.create().build());
		messageLabel.setLayoutData(GridDataBuilder.createFill().build());

		// Starts with the count label on top; this runs before the separator and size label exist,
		// so it lays out only what has been built so far.
		showEmptyState();

		// separator

		new Label(panel, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(
				GridDataBuilder.createFill().setHint(SWT.DEFAULT, 20).build());

		sizeLabel = new Label(panel, SWT.NONE);
		sizeLabel.setLayoutData(
				GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(false, true).build());
	}

	public void showTask(String message, IndexBuildStatus status) {

		// Returns early once statusPanel is disposed, so calls arriving after the panel is gone do
		// nothing.
		if (SwtUtils.isDisposed(statusPanel))
			return;

		iconLabel.setImage(status.getIcon());
		// Only IN_PROGRESS shows the bar and caption; every other status shows the message layer,
		// and the status icon is set in both cases.
		if (IndexBuildStatus.IN_PROGRESS.equals(status)) {
			progressLayout.topControl = progressPanel;
			progressLabel.setText(message);
		} else {
			progressLayout.topControl = messagePanel;
			messageLabel.setText(message);
		}
		// A StackLayout topControl change shows only after a layout call, so the inner stack is
		// laid out here and the outer one after its switch.
		progressHost.layout(true, true);

		stackLayout.topControl = statusPanel;
		stackHost.layout(true, true);
	}

	public void showEmptyState() {
		stackLayout.topControl = countLabel;
		stackHost.layout(true, true);
		// Also lays out the parent of stackHost so the whole row resizes to fit the count label.
		stackHost.getParent().layout();
	}

	public void setIndexCount(Integer indexCount, Number size) {
		// indexCount must be non-null; the plural is used only above 1, so 0 gives "0 Index", 1
		// gives "1 Index" and 3 gives "3 Indexes".
		countLabel.setText(indexCount + (indexCount.intValue() > 1 ? " Indexes" : " Index"));
		sizeLabel.setText(Messages.formatSize(size));
		// Lays out the parent of sizeLabel, the three-column panel, so a longer size text gets
		// room.
		sizeLabel.getParent().layout(true, true);
	}
}
