/*
 * Stand-in MongoDB backend: the served de.bwaldvogel memory backend, whose databases are
 * StandInDatabases (the memory database plus the commands that it lacks and the program sends).
 */
package t3.stubs;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;

public class StandInBackend extends MemoryBackend {

    @Override
    public MemoryDatabase openOrCreateDatabase(String databaseName) {
        return new StandInDatabase(databaseName, getCursorRegistry());
    }
}
