/*
 * Task monitor that records state instead of showing it. It keeps the last task title set, and
 * from the last taskFinished call it keeps whether the task failed and its throwable. reset leaves
 * all of these as they are.
 */
package t3.utils.connman;

public class StatusRecorder implements TaskMonitor {

    @Override
    public String getTaskTitle() {
        return message;
    }

    @Override
    public void taskFinished(final String taskTitle, 
            final boolean failure, 
            final Throwable status, 
            final boolean uiBlocking) {
        
        failed = failure;
        cause = status;
    }

    @Override
    public void setTaskTitle(final String taskTitle) {
        message = taskTitle;
    }

    @Override
    public void reset() {
    }

    public boolean isFailed() {
        return failed;
    }

    public Throwable getCause() {
        return cause;
    }
    
    
    boolean failed = false;
    
    String message = null;
    
    Throwable cause = null;
}
