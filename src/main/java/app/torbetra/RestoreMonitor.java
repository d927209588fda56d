package app.torbetra;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.tree.Operation;

/**
 * Monitors multiple tasks running concurrently to restore a backup file then calls a handler.
 *
 */
class RestoreMonitor implements Runnable
{
    /**
     * Volatile because kill is called from another thread while the polling loop reads it.
     */
    private volatile boolean killed = false;
    private List<? extends Operation> sourceTasks;
    private List<? extends Operation> targetTasks;
    private final Display display;

    private Runnable onRestored = null;

    /**
     * Create an instance of RestoreMonitor to monitor source and target restores.
     *
     * @param display Display
     */
    public RestoreMonitor( final Display display )
    {
        this.display = display;
    }

    /**
     * Stops the monitoring.
     */
    public void kill()
    {
        this.killed = true;
    }

    /**
     * Set the list of source database restore methods.
     *
     * @param restoreTasks the list of restores process for the source
     */
    public void setSourceTasks( List<? extends Operation> restoreTasks )
    {
        this.sourceTasks = restoreTasks;
    }

    /**
     * Set the list of target restore methods.
     *
     * @param restoreTasks the list of restores process for the target
     */
    public void setTargetTasks( List<? extends Operation> restoreTasks )
    {
        this.targetTasks = restoreTasks;
    }

    /**
     * Uses the monitored processes to determine if all restore processes have
     * finished.
     */
    synchronized public void awaitTasksFinished()
    {
        try {
            while ( !this.killed )
            {
                boolean sourceFinished = true;
                for ( Operation task : this.sourceTasks )
                {
                    if ( !task.isFinished() )
                    {
                        sourceFinished = false;
                    }
                }
                // Target tasks are only checked once all source tasks are finished, so a source
                // task still running skips the target scan.
                boolean targetFinished = sourceFinished;
                if ( sourceFinished )
                {
                    for ( Operation task : this.targetTasks )
                    {
                        if ( !task.isFinished() )
                        {
                            targetFinished = false;
                        }
                    }
                }

                if ( sourceFinished && targetFinished )
                {
                    return;
                }
                // This call has no effect; only the sleep below matters.
                Thread.currentThread();
                Thread.sleep( 500 );
            }
        }
        catch ( InterruptedException e )
        {
            Logger.debug( e, "restore monitor" );
        }
    }

    /**
     * Set the Runnable to be executed when all restores have finished
     *
     * @param onRestored - the Runnable
     */
    public void setOnRestored( Runnable onRestored )
    {
        this.onRestored = onRestored;
    }

    @Override
    public void run()
    {
        this.awaitTasksFinished();
        // The handler is posted to the UI thread, since it may touch widgets. It is skipped if the
        // monitor was killed or the display is already gone.
        if ( !this.killed && !this.display.isDisposed() )
        {
            this.display.asyncExec( () ->
            {
                // The handler is read when the posted task runs, not when it is posted.
                if ( this.onRestored != null )
                {
                    this.onRestored.run();
                }
            } );
        }
        if ( this.killed )
        {
            Logger.debug( "RestoreMonitor was killed" );
        }
        else
        {
            Logger.debug( "RestoreMonitor has finished" );
        }
    }
}
