package com.fr.data.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The rows of a SQL query, kept in a temporary file (each row serialized, found by its offset)
 * so that large results don't fill the memory; the last row read is kept at hand. Release deletes
 * the file.
 */
public class DiskCacheDBDataModel extends AbstractDBDataModel {

    private File file;
    private RandomAccessFile raf;
    /**
     * Grows by doubling when full (64, 128, 256, and so on), and only the first count entries are
     * used.
     */
    private long[] offsets = new long[64];
    private int count;
    private int lastIndex = -1;
    private Object[] lastRow;

    public DiskCacheDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    protected void addRow(Object[] row) throws Exception {
        // The file is made at the first row, so an empty result makes no file.
        if (raf == null) {
            file = File.createTempFile("fr_rows", ".cache");
            // Also deleted at exit if release is never called.
            file.deleteOnExit();
            raf = new RandomAccessFile(file, "rw");
        }
        // Each row gets its own object stream, so any row can be read alone from its offset.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(row);
        out.close();
        if (count == offsets.length) {
            offsets = Arrays.copyOf(offsets, count * 2);
        }
        long offset = raf.length();
        raf.seek(offset);
        // A length prefix comes first so that getRow knows how many bytes to read.
        raf.writeInt(bytes.size());
        raf.write(bytes.toByteArray());
        offsets[count++] = offset;
    }

    protected synchronized Object[] getRow(int index) throws Exception {
        // The same row asked for again, column after column, is not read from the file again.
        if (index != lastIndex) {
            raf.seek(offsets[index]);
            byte[] data = new byte[raf.readInt()];
            raf.readFully(data);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            lastRow = (Object[]) in.readObject();
            in.close();
            lastIndex = index;
        }
        // The same array is returned until another row is read.
        return lastRow;
    }

    protected int rowCount() {
        return count;
    }

    protected synchronized void clear() {
        count = 0;
        lastIndex = -1;
        lastRow = null;
        if (raf != null) {
            try {
                raf.close();
            } catch (Exception e) {
                // the file is deleted below all the same
            }
            file.delete();
            raf = null;
            file = null;
        }
    }
}
