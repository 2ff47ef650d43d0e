package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings kept as a byte array in one record of a MIDP record store. An int takes the four bytes
 * from its slot on, most significant first; a byte takes just its slot.
 */
public class RecordSettings {

    /** The settings bytes, written to the store as its first record. */
    private byte[] data;

    /** The store opened by load, or null. */
    private RecordStore store;

    public RecordSettings(int size) {
        data = new byte[size];
    }

    /** Store {@code value} in the four bytes from {@code slot} on. */
    public final void setInt(int slot, int value) {
        for (int i = 3; i >= 0; i--) {
            data[slot + i] = (byte) value;
            value >>= 8;
        }
    }

    /** Return the int stored in the four bytes from {@code slot} on. */
    public final int getInt(int slot) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[slot + i] & 255);
        }
        return value;
    }

    public final void setByte(int slot, byte value) {
        data[slot] = value;
    }

    public final byte getByte(int slot) {
        return data[slot];
    }

    /**
     * Open the record store {@code name}, creating it if needed. A stored record is read over the
     * defaults that the caller has already set.
     */
    public final void load(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.getRecord(1, data, 0);
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    /** Write the settings back and close the store. */
    public void release() {
        if (store == null) return;
        try {
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        store = null;
    }
}
