/*
 * Tests the operation tree: the progress and status text shown in an operation's label, how a
 * failure is recorded, and how cancelling reaches running children while calling the handler once.
 * Also tests pruning finished operations from an Operations list.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import app.utils.tree.Operations;
import t3.utils.tree.Operation.State;

class OperationTest {

    @Test
    void progressShowsInTheLabelUntilDone() {
        Operation operation = new Operation("Export people");
        assertEquals(-1, operation.getProgress());
        // 9 of 20 is 45 percent. The label then joins the title, that percent and the status, with
        // two spaces between each.
        operation.setProgress(9, 20);
        operation.setStatus("Exported 9 of 20");
        assertEquals(45, operation.getProgress());
        assertEquals("Export people  45%  Exported 9 of 20", operation.getLabel().getString());

        // After finish the percent drops out of the label, and the status is replaced by a text
        // starting "Done in".
        operation.finish();
        assertTrue(operation.isFinished());
        assertTrue(operation.getStatus().startsWith("Done in"));
        assertFalse(operation.getLabel().getString().contains("%"));
    }

    @Test
    void failureIsKeptAndEndsTheOperation() {
        Operation operation = new Operation("Import");
        IllegalStateException problem = new IllegalStateException("disk full");
        operation.fail("Import failed", problem);
        // The call to finish after fail checks that finishing keeps the FAILED state and the
        // failure status instead of overwriting them.
        operation.finish();
        assertEquals(State.FAILED, operation.getState());
        assertSame(problem, operation.getFailure());
        assertEquals("Import failed: disk full", operation.getStatus());
        assertTrue(operation.getMessages().get(operation.getMessages().size() - 1).endsWith("Import failed: disk full"));
    }

    @Test
    void cancelStopsTheWorkAndTheRunningChildrenOnce() {
        Operation parent = new Operation("Copy");
        Operation done = parent.addChild("db.a");
        Operation running = parent.addChild("db.b");
        // One child is finished before the cancel, so the test can check that a finished child
        // stays FINISHED while the unfinished one becomes CANCELLED.
        done.finish();
        AtomicInteger stopped = new AtomicInteger();
        parent.setCancelHandler(stopped::incrementAndGet);

        parent.cancel();
        // The second cancel checks that the handler is not called again, since the counter must
        // stay at 1.
        parent.cancel();
        assertEquals(1, stopped.get());
        assertEquals(State.CANCELLED, parent.getState());
        assertEquals(State.CANCELLED, running.getState());
        assertEquals(State.FINISHED, done.getState());
    }

    @Test
    void removingFinishedOperationsKeepsRunningOnes() {
        Operations operations = new Operations();
        Operation running = operations.start("running");
        operations.start("finished").finish();
        assertTrue(operations.hasFinished());
        // Only the operation that was finished is removed; the running one stays, as the same
        // instance.
        operations.removeFinished();
        assertEquals(1, operations.getOperations().size());
        assertSame(running, operations.getOperations().get(0));
    }
}
