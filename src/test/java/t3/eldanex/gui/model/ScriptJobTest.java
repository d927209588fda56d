/*
 * Builds a script job holding one unit with a source, a script and an invalid file target. It then
 * checks that copy() keeps the job and unit ids and every value set, while duplicate() gives both
 * the job and the unit new ids.
 */
package t3.eldanex.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.export.TargetDescriptor;
import t3.utils.export.c.ConnectionInfo;
import t3.utils.export.c.ConnectionType;

class ScriptJobTest {

    @Test
    void jobSurvivesItsSavedFormAndADuplicateGetsNewIds() {
        ConnectionInfo source = new ConnectionInfo(ConnectionType.MONGODB, UUID.randomUUID(), "shop", "orders");
        ScriptUnit unit = ScriptUnit.create(null, source);
        unit.setScript("db.orders.find()");
        ScriptTarget target = new ScriptTarget(new TargetDescriptor("file", "/out/orders.js"));
        // The target is marked invalid with a reason so that the row label check below can see
        // that reason.
        target.setValid(false);
        target.setInvalidPath("/out (not writable)");
        unit.setTarget(target);
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        job.setUnits(List.of(unit));

        ScriptJob copy = job.copy();
        ScriptUnit restored = (ScriptUnit) copy.getUnits().get(0);
        assertEquals(job.getJobId(), copy.getJobId());
        assertEquals(unit.getUnitId(), restored.getUnitId());
        assertEquals("db.orders.find()", restored.getScript());
        // The second level is the collection, orders, passed as the fourth ConnectionInfo
        // argument.
        assertEquals("orders", new SourceDescription(restored.getSource()).getSecondLevel());
        assertFalse(restored.getTarget().isValid());
        // For an invalid target, the row label is the invalid-path text rather than the
        // descriptor's path.
        assertEquals("/out (not writable)", new UnitRow(1, restored).getLabel());

        ScriptJob duplicate = job.duplicate();
        assertNotEquals(job.getJobId(), duplicate.getJobId());
        assertNotEquals(unit.getUnitId(), ((ScriptUnit) duplicate.getUnits().get(0)).getUnitId());
    }
}
