package app.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A daemon thread with a name that tells what it does; an exception that ends it is logged.
 */
public class NamedThread extends Thread {

	public NamedThread(Runnable task, String name) {
		super(task, name);
		// A daemon thread does not keep the JVM from exiting.
		setDaemon(true);
		setUncaughtExceptionHandler((thread, e) -> Logger.error(e, "thread {} failed", thread.getName()));
	}

	/** A factory of named threads "prefix-1", "prefix-2", ... for executors. */
	public static ThreadFactory factory(String prefix) {
		// Each factory has its own counter, so each numbers its threads from 1.
		AtomicInteger counter = new AtomicInteger();
		return task -> new NamedThread(task, prefix + "-" + counter.incrementAndGet());
	}
}
