/*
 * Starts an external tool from a ToolCommand, reads its standard output line by line as UTF-8 and
 * hands each line, with tabs widened, to a subclass's handleLine. Subclasses report to a parent
 * Operation and to child operations looked up by name. The started flag serves as the lock for
 * starting, cancelling and adding exit tasks, so tasks queued before start are attached once the
 * process exists. When output ends, the operation is marked finished and all operations are
 * finished, while cancel destroys the process and fails them all. Progress is processedCount out
 * of completedCount.
 */
package t3.utils.transfer;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.tools.ToolCommand;
import t3.tools.ToolProcess;
import t3.tools.ToolStartException;
import t3.utils.docsview.MessageType;
import t3.utils.docsview.ProgressTask;
import t3.utils.tree.Operation;

/**
 * Encapsulates communication with a process
 */
public abstract class ProcessOperation implements ProgressTask {
    
    protected final AtomicBoolean started = new AtomicBoolean(false);
    protected final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Total work; starts at one and is set by subclasses to the number of children.
     */
    protected final AtomicLong completedCount = new AtomicLong(1);
    protected final AtomicLong processedCount = new AtomicLong(0);
    
    protected final ToolCommand builder;
    protected final Operation parentOperation;
    protected final Map /* <String, Operation> */ childOperations;   
    
    /**
     * Exit listeners kept so run can attach those added before the process starts.
     */
    private List /* <Runnable> */ pendingTasks = new ArrayList();
    private ToolProcess process = null;
        
    /**
     * Creates the operation.
     * <p>
     * Once the operation is started, The child operations are informed of the messages
     * produced by the tool 
     * 
     * @param builder           builds and starts the tool process
     * @param parentOp          the parent operation, to which messages are reported
     * @param children          child operations, keyed by their names
     */
    public ProcessOperation(
            ToolCommand builder,
            Operation parentOp,
            Map children)
    {
        this.builder = Objects.requireNonNull(builder, "builder");
        this.parentOperation = Objects.requireNonNull(parentOp, "parent operation");
        // A null map becomes an empty one, so the loops over children need no null checks.
        this.childOperations = children != null ? children
                : Collections.emptyMap();        
    }
        
    public void addPendingTask(Runnable r) {
        synchronized (started) {
            pendingTasks.add(r);
            // After start the task is attached at once; before start, run attaches it from
            // pendingTasks.
            if (process != null)
                process.addExitListener(r);
        }
    }
        
    protected ToolProcess getProcess() {
        return process;
    }
    
    @Override
    public boolean isStarted() {
        return started.get();        
    }
    
    @Override
    public boolean isDone() {
        // Done needs the finished flag and, if a process was started, that it has exited.
        return finished.get() && (process == null || !process.isAlive());
    }
    
    @Override
    public void cancel() {
        synchronized (started) {
            // A second cancel, or one after the output has ended, does nothing.
            if (finished.get()) 
                return;
        
            if (started.get() && process != null) {
                process.destroy();
                process.close();
            }

            // Set inside the lock so a later run call returns without starting the process.
            finished.set(true);
        }

        // Operations are failed outside the lock.
        Exception cancellation = new Exception("Cancelled");
        childOperations.values().forEach((Consumer<Operation>) n -> n.fail("", cancellation));
        parentOperation.fail("", cancellation);
    }
    
    protected abstract void handleLine(String line);
    
    /**
     * Reads the process output, and performs an operation according to
     * the process output; terminates when the process has finished
     * its output.
     */
    @Override
    public void run() {
        synchronized (started) {
            // run is one-shot: it returns at once when cancelled or already started.
            if (finished.get()) 
                return;

            if (started.get()) 
                return;

            try {
                process = builder.start();
                pendingTasks.forEach((Consumer<Runnable>) process::addExitListener);
                started.set(true);                
            } catch (ToolStartException ex) {
                Logger.error(ex);
                // When start throws, process was not assigned, so unless set earlier the title is
                // plain Could not start.
                failWith(process != null ? "Could not start " + process.getCommandName() : "Could not start",
                        ex.getMessage());
                return;
            }   
        }

        // Reading happens outside the lock, so cancel can proceed while output is awaited.
        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

        String line;
        try {
            while ((line = reader.readLine()) != null) 
                handleLine(normalizeLine(line)); 
        } catch (IOException ex) {
            Logger.error(ex);
        }
        // A read error ends reading like end of output, and the operations are still finished.
        finished.set(true);
        finishAll();
    }
        
    protected String normalizeLine(String line) {
        return line.replace("\t", "    ");
    }
    
    @Override
    public long getTotalWork() {
        return completedCount.get();
    }
    
    @Override
    public long getWorkDone() {
        return processedCount.get();
    }
    
    protected void failWith(String msg, String probStr) {        
        Exception problem = new Exception(probStr);
        parentOperation.fail(msg, problem);
        childOperations.values().forEach((Consumer<Operation>) n -> n.fail(msg, problem));
    }
    
    protected void finishAll() {
        parentOperation.finish();
        childOperations.values().forEach((Consumer<Operation>) Operation::finish);
    }
    
    protected void report(String msg, MessageType type) {
        parentOperation.addMessage(msg, type);
    }
    
    // runs the action on the child operation with the given name, if any
    protected void withOperation(String coll, Consumer action) {
        // Keys are db.collection names as built by joinName; a missing key is logged and the
        // action skipped.
        Operation operation = (Operation) childOperations.get(coll);
        if (operation == null) {
            Logger.error(new NullPointerException("operation not found: " + coll),
                    "Operation {0} will NOT be ran", coll);
            return;
        }
        action.accept(operation);
    }
    
    public static String userRolesCollection(String dbName) {
        // E.g. admin gives admin.$userRoles.
        return dbName + ".$userRoles";
    }
    
    public static String oplogCollection() {
        return ".$oplog";
    }
    
    public static String joinName(String db, String collection) {
        return db + "." + collection;
    }
    
    public static String toDisplayName(String name) {
        // Names of the form .$xyz show capitalized without the prefix, e.g. .$oplog gives Oplog;
        // null becomes empty and other names are only trimmed.
        name = Strings.nullToEmpty(name).trim();
        if (!name.startsWith(".$"))
            return name;
        return StringUtils.capitalize(name.substring(2));
    }
}
