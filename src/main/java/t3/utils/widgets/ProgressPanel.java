/*
 * Composite that shows a task's progress in a row holding a bordered label, an optional cancel
 * button, an indeterminate progress bar and a trailing label. An optional remaining-time row holds
 * a label and a CountdownLabel. startCountdown drives that CountdownLabel toward an end time and
 * ties its timer task to the panel's lifetime.
 */
package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.CountdownLabel;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.timer.TimerTasks;

public class ProgressPanel extends Composite {

    private CountdownLabel countdownLabel;

    public ProgressPanel(Composite parent,
                         int style,
                         boolean cancellable,
                         boolean remainingTime,
                         Runnable onCancel) {

        super(parent, style);

        // The panel sets GridData on itself, so its parent must lay out with GridLayout.
        super.setLayout(GridLayoutFactory.create().build());
        super.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        Composite progressPanel = new Composite(this, SWT.NONE);
        GridLayout progressLayout = GridLayoutFactory.create()
                .setColumns(3)
                .build();

        progressPanel.setLayout(progressLayout);
        progressPanel.setLayoutData(GridDataBuilder.createFill()
                                    .setGrab(true, true)
                                    .build());

        Label label = new Label(progressPanel, SWT.BORDER);
        label.setLayoutData(GridDataBuilder.createFill()
                            .setAlignment(SWT.FILL, SWT.FILL)
                            .setGrab(false, true)
                            .build());

        if (cancellable) {

            // The row starts with three columns, for label, bar and trailing label. The cancel
            // toolbar adds a fourth, so all four children still fit in one row.
            progressLayout.numColumns++;
            ToolBar toolBox = (ToolBar) WidgetFactory.toolBarFactory.createWidget(progressPanel);
            ToolItem item = new ToolItem(toolBox, SWT.PUSH);
            item.setImage(IconLoader.load(IconName.Cancel));
            // Cancel goes through a CancelListener that receives this panel and onCancel.
            item.addSelectionListener(new CancelListener(this, onCancel));
        }

        // SWT.INDETERMINATE makes the bar animate without a value, so no code here updates it.
        ProgressBar progressBar = new ProgressBar(progressPanel, SWT.HORIZONTAL | SWT.INDETERMINATE);
        progressBar.setLayoutData(GridDataBuilder.createFill()
                                  .setAlignment(SWT.FILL, SWT.CENTER)
                                  .setGrab(true, false)
                                  .build());

        Label label2 = new Label(progressPanel, SWT.NONE);
        label2.setLayoutData(GridDataBuilder.createFill()
                             .setAlignment(SWT.FILL, SWT.FILL)
                             .setGrab(false, true)
                             .build());

        if (remainingTime) {

            Composite timeBox = SwtUtil.createGridComposite(this, 2, false, false, true, false);
            GridLayout timeGl = (GridLayout) timeBox.getLayout();
            timeGl.marginWidth = SwtUtil.scaleX(4);
            timeGl.marginHeight = SwtUtil.scaleX(2);

            Label tlabel = new Label(timeBox, SWT.NONE);
            tlabel.setLayoutData(GridDataBuilder.createFill()
                                 .setSpan(1, 1)
                                 .setGrab(true, false)
                                 .build());

            countdownLabel = new CountdownLabel(timeBox, SWT.NONE).initialize();
            // Shows zero until startCountdown supplies an end time.
            countdownLabel.setDuration(Duration.ZERO, false);
        }

    }

    /**
     * Each call schedules another timer task and adds another dispose listener, so every task
     * scheduled here is cancelled when the panel is disposed.
     */
    public void startCountdown(LocalDateTime end) {

        if (!SwtUtil.isDisposed(countdownLabel)) {
            countdownLabel.setEndTime(end);

            TimerTask countdownTask = TimerTasks.schedule(countdownLabel, end);

            addDisposeListener(e -> TimerTasks.cancel(countdownTask));

        }

    }

}
