/*
 * Builds a one-row task bar whose grid gains a column for each button, registers itself with the
 * task spec, and keeps its title and save buttons in step with the spec through refresh. The run
 * button gets the action label through RunTaskListener. With autoStart, the spec is run after the
 * constructor has returned.
 */
package app.task.ui;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The task bar of a job's tab: the task's name, "Save as Task", "Save Task" and the run button,
 * with the extra actions given to the left and the right of them.
 */
public class TaskEditor extends Composite {

    final TaskSpec host;
    final boolean closeOnFinish;
    final boolean debug;
    private final String subtitle;
    private final Label title;
    private Button saveAsButton;
    private Button saveButton;

    public TaskEditor(Composite parent, int style, TaskSpec spec, boolean closeOnFinish, String actionLabel, boolean debug, String subtitle,
            List leftItems, List rightItems, boolean readOnly, boolean autoStart) {
        super(parent, style);
        this.host = spec;
        this.closeOnFinish = closeOnFinish;
        this.debug = debug;
        this.subtitle = subtitle;
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 2;
        setLayout(layout);

        // The title label takes the first column and grabs spare width, which pushes the buttons
        // right in the order they are made: left items, the two save buttons, run, then right
        // items.
        title = new Label(this, SWT.NONE);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addItems(leftItems);
        // A read-only bar has no save buttons, so both fields stay null and refresh skips them.
        if (!readOnly) {
            saveAsButton = button("Save as Task");
            saveAsButton.addSelectionListener(new SaveTaskListener(this));
            saveButton = button("Save Task");
            saveButton.addSelectionListener(new ProceedListener(this));
        }
        button(actionLabel).addSelectionListener(new RunTaskListener(this, actionLabel));
        addItems(rightItems);
        spec.addEditor(this);
        refresh();
        if (autoStart) {
            // Deferred so the run starts only after construction; a bar disposed in the meantime
            // does not run.
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    host.run();
                }
            });
        }
    }

    /** Shows the task's name and enables saving as the tab allows. */
    public void refresh() {
        if (isDisposed()) {
            return;
        }
        String name = host.getTaskName() == null ? "New task" : "Task: " + host.getTaskName();
        // For example, the name "Nightly" with the subtitle "Import" gives "Task: Nightly –
        // Import".
        title.setText(subtitle == null ? name : name + " \u2013 " + subtitle);
        if (saveAsButton != null) {
            // Save as stays enabled for a task that already has an id even when canSave is false,
            // while Save needs canSave.
            saveAsButton.setEnabled(host.canSave() || host.getTaskId() != null);
            saveButton.setEnabled(host.canSave());
        }
        layout(true);
    }

    private void addItems(List items) {
        for (Object item : items) {
            IAction action = (IAction) item;
            button(action.getText()).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
        }
    }

    private Button button(String text) {
        ((GridLayout) getLayout()).numColumns++;
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        return button;
    }
}
