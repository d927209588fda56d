package app.utils;

import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/** Callbacks for futures. */
public final class FutureUtils {

    private FutureUtils() {
    }

    /** Hands the future's value, or its failure, to the matching consumer, on the thread that completes it. */
    public static <T> void addCallbacks(ListenableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }

            @Override
            public void onFailure(Throwable failure) {
                onFailure.accept(failure);
            }
        }, MoreExecutors.directExecutor());
    }
}
