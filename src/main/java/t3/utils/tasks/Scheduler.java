package t3.utils.tasks;

/** Runs work off the UI thread, one daemon thread per piece of work. */
public class Scheduler {

    public void execute(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }
}
