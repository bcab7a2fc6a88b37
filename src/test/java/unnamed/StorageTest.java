/*
 * Checks that a named store, once closed and reopened, holds only the last string written, as a
 * single record.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void aStoreKeepsOneStringThatTheNextWriteReplaces() throws Exception {
        Storage.open("StorageTest");
        // Before any write, the store is expected to read null.
        assertNull(Storage.read());
        Storage.write("first");
        Storage.write("second");
        Storage.close();
        Storage.open("StorageTest");
        assertEquals("second", Storage.read());
        // Two writes leave one record, so each write replaces the previous one rather than
        // appending.
        assertEquals(1, Storage.store.getNumRecords());
        Storage.close();
    }
}
