/*
 * Checks RecordSettings against the emulated phone's record store, so the test first starts the
 * phone.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecordSettingsTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.fresh();
    }

    @Test
    public void slotsComeBackOverTheDefaultsAfterRelease() {
        RecordSettings s = new RecordSettings(9);
        s.setByte(5, (byte) 1);
        // Loading a new, empty store reads no record, so the default set before load stays.
        s.load("SettingsTest");
        assertEquals(1, s.getByte(5));   // a new store keeps the defaults
        s.setInt(1, -123456789);
        s.setByte(5, (byte) -2);
        s.setByte(8, (byte) 7);
        s.release();
        RecordSettings t = new RecordSettings(9);
        // Set before load, this default must give way to the record that release wrote.
        t.setInt(1, 1000);
        t.load("SettingsTest");
        assertEquals(-123456789, t.getInt(1));
        assertEquals(-2, t.getByte(5));
        assertEquals(7, t.getByte(8));
    }
}
