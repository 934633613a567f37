/*
 * Stores byte values by string key in a record store. reload maps each existing record's key to
 * its record id, the put methods only queue entries, and flush writes the queue so that each new
 * record replaces the key's old one. A record holds a UTF key, an int length and the bytes. Reads,
 * reload and flush each open the store and close it again, and failures are swallowed, so reads
 * return null or Integer.MIN_VALUE instead of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveManager
{
    private RecordStore store;
    /**
     * Maps each key to its Integer record id; a key missing here reads as null.
     */
    private Hashtable index = new Hashtable();
    /**
     * Holds entries queued by put; only flush writes them.
     */
    private Vector pending = new Vector();
    private static SaveManager instance = null;

    /**
     * Lazily creates the single instance, whose constructor fills the index from the store.
     */
    public static final SaveManager getInstance()
    {
        if (instance == null)
        {
            instance = new SaveManager();
        }

        return instance;
    }

    private SaveManager()
    {
        reload();
    }

    public final void reload()
    {
        RecordEnumeration r = null;

        try
        {
            openStore();

            if ((r = store.enumerateRecords(null, null, false)) != null)
            {
                int i = 0;
                int j = r.numRecords();
                Entry saved = null;

                while(i++ < j)
                {
                    // Only keys are read here, since load is false. If two records share a key,
                    // the one enumerated later wins in the index.
                    if ((saved = readRecord(r.nextRecordId(), false)) != null)
                    {
                        index.put(saved.key, new Integer(saved.recordId));
                        saved.release();
                    }
                }
            }
        }

        catch (Exception ex) { }

        finally
        {
            if (r != null) r.destroy();
            try { closeStore(); } catch (Exception ignored) { }
        }
    }

    private void openStore() throws Exception
    {
        store = RecordStore.openRecordStore("RMS", true);
    }

    private void closeStore() throws Exception
    {
        store.closeRecordStore(); store = null;
    }

    /**
     * Returns null when the record cannot be parsed. With load false the entry holds no data and
     * reports a length of 0.
     */
    private Entry readRecord(int i, boolean load) throws Exception
    {
        byte[] s = store.getRecord(i);

        ByteArrayInputStream bs = null;
        DataInputStream ds = null;

        Entry result = null;
        String key = null;

        byte[] data = null;

        try {
            bs = new ByteArrayInputStream(s);
            ds = new DataInputStream(bs);

            key = ds.readUTF();

            if (load)
            {
                data = new byte[ds.readInt()];
                ds.readFully(data);
            }

            result = new Entry(i, key, data);
        }

        catch (Exception ex) { }

        finally
        {
            try { ds.close(); } catch (Exception ignored) { }
            try { bs.close(); } catch (Exception ignored) { }
        }

        return result;
    }

    public final byte[] readBytes(String key)
    {
        byte[] result = null;

        try {
            openStore();

            int i = 0;

            try {
                // A key missing from the index casts to null, and the resulting
                // NullPointerException leaves result null.
                if ((i = ((Integer)index.get(key)).intValue()) >= 0)
                {
                    result = readRecord(i, true).getData();
                }
            }

            catch (NullPointerException ex) { }
        }

        catch (Exception ex) { }

        finally
        {
            try { closeStore(); } catch (Exception ignored) { }
        }

        return result;
    }

    public final String readString(String key)
    {
        String result = null;

        try
        {
            // A missing key gives null bytes, and the String constructor then throws
            // NullPointerException, which is caught so null is returned. Bytes are decoded with
            // the platform default charset, the same one putString uses to encode.
            result = new String(readBytes(key));
        }

        catch (NullPointerException ex) { }

        return result;
    }

    public final int readInt(String key)
    {
        int result = Integer.MIN_VALUE;

        try
        {
            // A missing key reaches parseInt as null, which throws NumberFormatException, so the
            // result stays Integer.MIN_VALUE. Any text that is not a number gives the same result.
            result = Integer.parseInt(readString(key));
        }

        catch (NumberFormatException ex) { }

        return result;
    }

    public final void put(String key, byte[] data)
    {
        // A record id of -1 marks an entry not yet written. Putting a key twice queues both
        // entries, and flush writes them in order, so the last one wins.
        pending.addElement(new Entry(-1, key, data));
    }

    public final void putString(String key, String value)
    {
        put(key, value.getBytes());
    }

    public final void putUtf8(String key, String value)
    {
        try
        {
            put(key, value.getBytes("UTF-8"));
        }

        catch (Exception ex) { }
    }

    public final void putInt(String key, int data)
    {
        putString(key, String.valueOf(data));
    }

    private void writeRecord(Entry e)
    {
        try
        {
            ByteArrayOutputStream bs = null;
            DataOutputStream ds = null;

            try {
                bs = new ByteArrayOutputStream();
                ds = new DataOutputStream(bs);

                ds.writeUTF(e.key);
                ds.writeInt(e.size());
                ds.write(e.getData(), 0, e.size());

                byte[] buffer = bs.toByteArray();
                int newid = store.addRecord(buffer, 0, buffer.length);
                // The old record is deleted only once the new one is stored.
                deleteRecord(e.key);
                index.put(e.key, new Integer(newid));
                e.release();
            }

            catch (IOException ex) { }
            
            finally
            {
                try { if (ds != null) ds.close(); } catch (IOException ignored) { }
                try { if (bs != null) bs.close(); } catch (IOException ignored) { }
            }
        }

        catch (Exception ex) { }
    }

    private void deleteRecord(String key) throws Exception
    {
        int i = 0;

        try
        {
            // A key with no index entry throws NullPointerException on unboxing, which is caught,
            // so nothing is deleted.
            if ((i = ((Integer)index.get(key)).intValue()) != Integer.MIN_VALUE)
            {
                index.remove(key);
                store.deleteRecord(i);
            }
        }

        catch (Exception ex) { }
    }

    public final void flush()
    {
        // The queue is copied and cleared before writing, so puts made meanwhile wait for the next
        // flush, and entries that fail to write are dropped.
        Entry[] flushables = new Entry[pending.size()];
        pending.copyInto(flushables);
        pending.removeAllElements();

        try
        {
            // The store stays open across the whole loop because writeRecord and deleteRecord use
            // the open store without opening it themselves.
            openStore();

            for (int i = 0; i < flushables.length; i++)
            {
                if (flushables[i] != null)
                {
                    writeRecord(flushables[i]);

                    flushables[i].release();
                    flushables[i] = null;
                }
            }
        }

        catch (Exception ex) { }

        finally
        {
            try { closeStore(); } catch (Exception ignored) { }
        }
    }

    /**
     * Pairs a key with its bytes and record id; release clears the key and data after a write.
     */
    private static final class Entry
    {
        public int recordId = Integer.MIN_VALUE;
        public String key = null;

        private byte[] data = null;

        Entry(int ident, String resource, byte[] bytes)
        {
            recordId = ident;
            key = resource;
            data = bytes;
        }

        public final byte[] getData()
        {
            // Null data reads as an empty array, so size is 0 and writeRecord stores a zero-length
            // value.
            if (data == null)
            {
                return new byte[0];
            }

            return data;
        }

        public final int size()
        {
            return getData().length;
        }

        public final void release()
        {
            key = null;
            data = null;
        }
    }
}
