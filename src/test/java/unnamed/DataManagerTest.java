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
        assertEquals(1, fresh.lives);
        assertTrue(fresh.getMusicOn());
        assertEquals(0, fresh.score);
        assertEquals(0, fresh.level);
        assertNotNull("the defaults are saved", RecordStore.listRecordStores());
        assertEquals(1, data.loadData().lives);

        data.saveData(new SaveData(120, 66, (byte) 2, false, (byte) 1));
        SaveData back = data.loadData();
        assertEquals(120, back.score);
        assertEquals(66, back.level);
        assertEquals(2, back.lives);
        assertFalse(back.getMusicOn());
        assertEquals(1, back.vibrateOn);

        data.setEnabled(false);
        back = data.loadData();
        assertEquals(0, back.vibrateOn);
        assertEquals(120, back.score);
        assertEquals(2, back.lives);
    }

    @Test
    public void indexNumbersTakeAllFourBytesLittleEndian() {
        assertEquals(0x12345678, DataManager.readInt(0x78, 0x56, 0x34, 0x12));
    }
}
