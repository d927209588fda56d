/*
 * Runs only the most recently submitted runnable on a shared pool. Each submit swaps the new task
 * into the single pending slot, cancels the future of any task it replaced, and schedules a drain.
 * A drain claims the pending task under the lock, runs it, completes its future normally or with
 * the thrown exception, and then calls itself again to pick up anything queued meanwhile. Tasks
 * run while holding the lock, so a submitter waits until any running task has finished.
 */
package app.utils.tree;

import com.mongodb.internal.thread.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.exception.NullArgumentException;

public class LatestTaskExecutor {

   /**
    * One pool is shared by every instance, and the cached pool creates threads on demand.
    */
   private static final ExecutorService executor = Executors.newCachedThreadPool(new DaemonThreadFactory( "App." + LatestTaskExecutor.class.getSimpleName()));

   private final Object lock = new Object();
   /**
    * Holds at most one task waiting to run; a newer submission replaces it.
    */
   private final AtomicReference<QueuedTask> pending = new AtomicReference<>();

   private void runPending() {
      synchronized ( this.lock ) {
         // getAndSet(null) claims the task, so the extra drains scheduled by replaced submissions
         // find nothing and return.
         QueuedTask task = this.pending.getAndSet( null );
         if ( task == null ) {
            return;
         }
         try {
            task.runnable.run();
            task.future.complete( null );
         }
         catch ( Exception e ) {
            task.future.completeExceptionally( e );
         }
      }
      // flush any recently pending
      runPending();
   }

   public Future submitLatest( Runnable runnable ) {
      if ( runnable == null ) {
         throw new NullArgumentException();
      }
      QueuedTask task = new QueuedTask( runnable );
      synchronized ( this.lock ) {
         // Swapping and cancelling under the same lock ties each replacement to its cancellation;
         // a replaced task is never run, because a drain only takes what is currently pending.
         QueuedTask previous = this.pending.getAndSet( task );
         if ( previous != null ) {
            previous.future.cancel( false );
         }
         // One drain is scheduled per submission; for example, three quick submits schedule three
         // drains, the first runs the third task, and the other two return at once.
         executor.submit( this::runPending );
      }
      return task.future;
   }
}
