package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Runs tasks in whatever way the implementation chooses, for example on a UI thread.
 */
public interface UiExecutor
{
    /**
     * Executes the provided task.
     * 
     * @param task   A Runnable.
     */
    void execute(Runnable task);
}
