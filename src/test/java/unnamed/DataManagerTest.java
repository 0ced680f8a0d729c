/*
 * Checks the save record through DataManager. Once the store is deleted, a load gives map 1's own
 * start at 0,0; a saved SaveData reads back field by field; setEnabled(false) makes loads report
 * vibrateOn 0 while the other fields stay; and readInt joins four bytes lowest first.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DataManagerTest {

    @Test
    public void anEmptyStoreGivesTheDefaultsAndSavedFieldsComeBack() throws Exception {
        Play.start();
        DataManager data = DataManager.getInstance();
        RecordStore.deleteRecordStore("unnamed.DataManagergame");
        assertNull(RecordStore.listRecordStores());

        SaveData fresh = data.loadData();
        assertEquals(1, fresh.map);
        assertTrue(fresh.getMapStart());
        assertEquals(0, fresh.restartX);
        assertEquals(0, fresh.restartY);
        // The first load of an empty store writes the defaults, so a store now exists and a second
        // load reads them back.
        assertNotNull("the defaults are saved", RecordStore.listRecordStores());
        assertEquals(1, data.loadData().map);

        data.saveData(new SaveData(120, 66, (byte) 2, false, (byte) 1));
        SaveData back = data.loadData();
        assertEquals(120, back.restartX);
        assertEquals(66, back.restartY);
        assertEquals(2, back.map);
        assertFalse(back.getMapStart());
        assertEquals(1, back.vibrateOn);

        data.setEnabled(false);
        back = data.loadData();
        assertEquals(0, back.vibrateOn);
        assertEquals(120, back.restartX);
        assertEquals(2, back.map);
    }

    @Test
    public void indexNumbersTakeAllFourBytesLittleEndian() {
        // Worked example: the bytes 0x78, 0x56, 0x34, 0x12 taken lowest first join to 0x12345678,
        // using all four bytes.
        assertEquals(0x12345678, DataManager.readInt(0x78, 0x56, 0x34, 0x12));
    }
}
