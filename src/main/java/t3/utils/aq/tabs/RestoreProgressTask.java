package t3.utils.aq.tabs;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;

/**
 * Moves the progress bar of the restore view while tabs are restored (on the timer's thread,
 * handing the change to the UI thread).
 */
class RestoreProgressTask extends TimerTask {

    private static final int STEP = 4;

    final TabManager tabManager;
    final Composite restoreComposite;

    RestoreProgressTask(TabManager tabManager, Composite restoreComposite) {
        this.tabManager = tabManager;
        this.restoreComposite = restoreComposite;
    }

    @Override
    public void run() {
        // Once the restore view is gone, the task cancels itself so the timer stops running it.
        if (restoreComposite.isDisposed()) {
            cancel();
            return;
        }
        // Widgets may only be touched on the UI thread. The bar may be gone by the time this runs,
        // so it is checked again there.
        restoreComposite.getDisplay().asyncExec(() -> {
            if (tabManager.progressBar == null || tabManager.progressBar.isDisposed()) {
                return;
            }
            int next = tabManager.progressBar.getSelection() + STEP;
            // The selection wraps to 0 past the maximum. With a maximum of 100, 96 gives 100 and
            // then 0.
            tabManager.progressBar.setSelection(next > tabManager.progressBar.getMaximum() ? 0 : next);
        });
    }
}
