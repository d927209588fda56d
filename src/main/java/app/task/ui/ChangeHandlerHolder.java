package app.task.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;

/**
 * Holds the callback that a task editor's buttons pass their selections to; it may be set or
 * replaced after the buttons are made.
 */
public class ChangeHandlerHolder {

    /**
     * Public and mutable: null until set, and it may be replaced at any time.
     */
    public Consumer<SelectionEvent> callback;
}
