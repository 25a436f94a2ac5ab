/*
 * Unit checks for three small helpers. FileLocker runs a callback only for a file that exists,
 * passing through the flag it was given. JsonFieldComparator orders JSON objects by the field
 * named in its key. ByteMatrix renders its cells as text. Each test builds its own inputs, and
 * files live in a temporary folder that is removed after the test.
 */
package util.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bytes.ByteMatrix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileLockerRunsTasksOnlyOnExistingFiles() throws Exception {
        List<Integer> runs = new ArrayList<>();
        FileLocker locker = new FileLocker();
        // The callback receives the flag passed to runLocked: 7 is recorded for the existing file,
        // while 8 never is because "missing" is not created.
        locker.runLocked(folder.newFile("data"), (f, flag) -> runs.add(flag), 7);
        locker.runLocked(new File(folder.getRoot(), "missing"), (f, flag) -> runs.add(flag), 8);
        assertEquals(List.of(7), runs);
    }

    @Test
    public void jsonFieldComparatorOrdersByItsKey() throws Exception {
        JsonFieldComparator comparator = new JsonFieldComparator();
        comparator.key = "ts";
        JSONObject early = new JSONObject().put("ts", 5);
        JSONObject late = new JSONObject().put("ts", 9);
        assertTrue(comparator.compare(early, late) < 0);
        // An object without the key sorts after one that has it.
        assertTrue(comparator.compare(early, new JSONObject()) > 0);
    }

    @Test
    public void byteMatrixPrintsZerosOnesAndBlanks() {
        // Width 3, height 1: true at (0,0) prints " 1", the unset cell (1,0) prints " 0", and 5 at
        // (2,0) prints two spaces, giving " 1 0  " and a newline.
        ByteMatrix matrix = new ByteMatrix(3, 1);
        matrix.setBool(0, 0, true);
        matrix.set(2, 0, 5);
        assertEquals(" 1 0  \n", matrix.toString());
    }
}
