/*
 * Builds a TaskSpec with TaskBuilder and checks what saveAs does with it: it stores a TaskRecord
 * in the TaskRepository singleton, registers the spec under the given id, and hands the record to
 * the result handler. It then checks that run calls the start action only when the run condition
 * allows it.
 */
package app.task.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;

class TaskSpecTest {

    @Test
    void savingATaskStoresItAndKeepsItsScheduleOnResave() {
        List<Object> saved = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // The result mapper casts the name to String and wraps it in a TaskRecord, and saveAs
        // passes that record to saved::add, so saved.get(0) must be the very object returned.
        TaskSpec spec = new TaskBuilder().setKind(TaskKind.COLLECTION_IMPORT).setTitle("draft")
                .setResultMapper((name, reset) -> new TaskRecord((String) name)).setResultHandler(saved::add)
                .setOnStart(() -> ran.add("run")).build();
        UUID id = UUID.randomUUID();

        TaskRecord task = spec.saveAs("Copy orders", id, null);
        assertSame(task, saved.get(0));
        assertSame(spec, TaskSpec.find(id));
        TaskRecord stored = TaskRepository.getInstance().find(id, null);
        assertEquals("Copy orders", stored.getName());
        assertEquals(TaskKind.COLLECTION_IMPORT, stored.getType());
        assertNull(stored.getParentId());

        // Setting repeat on the stored schedule and then saving the spec again under the same id
        // checks that a resave keeps the existing schedule.
        stored.getSchedule().repeat = true;
        TaskRepository.getInstance().save(stored);
        spec.saveAs("Copy orders", id, null);
        assertEquals(true, TaskRepository.getInstance().find(id, null).getSchedule().repeat);

        spec.run();
        assertEquals(List.of("run"), ran);
    }

    @Test
    void aTaskThatMayNotRunDoesNotStart() {
        List<String> ran = new ArrayList<>();
        new TaskBuilder().setCanRun(() -> false).setOnStart(() -> ran.add("run")).build().run();
        assertEquals(List.of(), ran);
    }
}
