package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** One saved tournament in the phone's record store, and the reading and writing of single-record stores. */
public final class SaveStore
{
    private static final String STORE = "save";

    /** Saves the tournament: the character, the rivals' order, the races won and the score. */
    public static void record(int selectedIndex, int[] order, int steps, long score)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            out.writeInt(selectedIndex);
            for (int i = 0; i < 6; i++) out.writeInt(order[i]);
            out.writeInt(steps);
            out.writeLong(score);
            write(STORE, bytes.toByteArray());
        }
        catch (IOException e) {}
    }

    /** Returns the saved tournament, or null when there is none. */
    public static LevelData nextLevel()
    {
        byte[] data = read(STORE);
        if (data == null) return null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        LevelData level = new LevelData();

        try
        {
            level.selectedIndex = in.readInt();
            level.order = new int[6];
            for (int i = 0; i < 6; i++) level.order[i] = in.readInt();
            level.steps = in.readInt();
            level.startScore = in.readLong();
        }
        catch (IOException e)
        {
            return null;
        }

        return level;
    }

    /** Drops the saved tournament. */
    public static void flush()
    {
        try
        {
            RecordStore.deleteRecordStore(STORE);
        }
        catch (RecordStoreException e) {}
    }

    /** Writes the single record (id 1) of a store, creating it when needed. */
    static void write(String name, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e) {}
    }

    /** Reads the single record of a store; null when there is none. */
    static byte[] read(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = null;
            if (store.getNumRecords() > 0) data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch (RecordStoreException e)
        {
            return null;
        }
    }
}
