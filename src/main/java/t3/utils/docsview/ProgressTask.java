package t3.utils.docsview;

/** Background work that tells how far it has come and can be cancelled. */
public interface ProgressTask extends Runnable {

    boolean isStarted();

    boolean isDone();

    void cancel();

    /**
     * Work done out of total work gives the progress, e.g. 30 of 120 is 25%.
     */
    long getTotalWork();

    long getWorkDone();
}
