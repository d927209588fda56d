package app.utils;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Runs work off the UI thread and reports its outcome to callbacks.
 */
public final class BackgroundTasks {

	/**
	 * A cached pool reuses idle threads and otherwise starts new ones, so long tasks don't hold up
	 * others; the thread count has no limit.
	 */
	private static final ListeningExecutorService EXECUTOR = MoreExecutors
			.listeningDecorator(Executors.newCachedThreadPool(NamedThread.factory("background")));

	private BackgroundTasks() {
	}

	/** Runs the task on a background thread that carries the given name while it runs. */
	public static <T> ListenableFuture<T> submit(Callable<T> task, String name) {
		return EXECUTOR.submit(() -> {
			Thread thread = Thread.currentThread();
			String oldName = thread.getName();
			// The name is set per task and restored afterwards, because pool threads are reused by
			// later tasks.
			thread.setName(name);
			try {
				return task.call();
			} finally {
				thread.setName(oldName);
			}
		});
	}

	/**
	 * Calls one of the callbacks when the future is done, on the thread that completes it: the
	 * callbacks must move to the UI thread themselves.
	 */
	public static <T> void onComplete(ListenableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
		// directExecutor runs the callback on the completing thread, or at once on the caller's
		// thread if the future is already done.
		Futures.addCallback(future, new FutureCallback<T>() {
			@Override
			public void onSuccess(T result) {
				onSuccess.accept(result);
			}

			@Override
			public void onFailure(Throwable error) {
				onFailure.accept(error);
			}
		}, MoreExecutors.directExecutor());
	}
}
