/*
 * Packs six ints into one big-endian record and keeps it in the RecordStore named by name. load
 * reads the record back, isEmpty checks whether it exists, and clear deletes the whole store. Each
 * method opens the store itself, so the methods need no set call order. Failures are printed and
 * swallowed, which leaves load's zeros or isEmpty's true as the result.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: chapter, stage, health, energy, lives and coins, as one record in a MIDP
 * RecordStore.
 */
public class SaveData {
    String name;

    public SaveData(String name) {
        this.name = name;
    }

    public void save(int chapter, int stage, int health, int energy, int lives, int coins) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // This order sets the record layout: 6 ints of 4 bytes make 24 bytes, with chapter at
            // offset 0 and coins at offset 20. load reads them back in the same order.
            int[] values = {chapter, stage, health, energy, lives, coins};
            for (int index = 0; index < values.length; index++) {
                out.writeInt(values[index]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                // Overwrites the first id of an unfiltered, unsorted enumeration, so repeated
                // saves replace the record instead of adding more.
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0,
                        record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the six values in the order save takes them.
     */
    public int[] load() {
        // Stays all zeros when the store has no record or reading fails, so a missing save reads
        // as six zeros; isEmpty tells the two apart.
        int[] values = new int[6];
        try {
            // With true, a store that does not exist is created empty, so loading or checking a
            // fresh name leaves an empty store behind.
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                        store.enumerateRecords(null, null, false).nextRecord()));
                for (int index = 0; index < values.length; index++) {
                    values[index] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public boolean isEmpty() {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            int records = store.getNumRecords();
            store.closeRecordStore();
            return records == 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A store that cannot be opened counts as empty.
            return true;
        }
    }

    public void clear() {
        try {
            // Deleting a store that does not exist throws RecordStoreNotFoundException, which is
            // only printed here.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
