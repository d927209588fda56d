/*
 * Base for comparators that compare lists of source and target collection settings under given
 * options and report through a tab manager. The longer compare overload adds a background flag, a
 * name and an Instant id. getExecutor returns one pool that every comparator shares.
 */
package app.torbetra;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.compare.model.CollectionSettings;
import t3.compare.model.ComparisonOptions;
import app.utils.NamedThread;
import t3.utils.aq.tabs.TabManager;

public abstract class DataComparator
{
    /**
     * Static, so all comparators share these four threads; further tasks wait in the pool's queue
     * until a thread is free.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool( 4, NamedThread.factory( "DataComp.executor" ) );


    public abstract void compare( List<CollectionSettings> sourceNodes,
                                  List<CollectionSettings> targetNodes,
                                  ComparisonOptions comparisonOptions,
                                  TabManager tabManager );


    public abstract void compare( List<CollectionSettings> sourceNodes,
                                  List<CollectionSettings> targetNodes,
                                  ComparisonOptions comparisonOptions,
                                  TabManager tabManager, boolean backgroundCompare, String name, Instant id );


    public abstract void cancel();


    public ExecutorService getExecutor()
    {
        return executor;
    }

}
