/*
 * open truncates the file and writes a 44-byte header whose two size fields stay zero. Each
 * writeSamples call appends samples little-endian and adds their byte count to dataBytes, and
 * close patches the sizes at offsets 4 and 40. Calls must come in that order. Before a successful
 * open, or after an open whose IOException cleared file, writeSamples and close do nothing. All
 * three lock the writer, so close cannot patch the sizes halfway through a write.
 */
package app.engine.audio;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Writes mono 16-bit 44100 Hz PCM into a RIFF/WAVE file; close() fills in the sizes. */
public class WavWriter {
    private RandomAccessFile file;
    private int dataBytes;

    public synchronized void open(String path) {
        try {
            file = new RandomAccessFile(path, "rw");
            // Mode rw keeps existing bytes, so without truncation a longer earlier recording would
            // leave its tail after the new data.
            file.setLength(0);
            dataBytes = 0;
            // Standard PCM layout: tags at 0, 8, 12 and 36, fmt chunk size 16, format 1, one
            // channel, 44100 Hz, byte rate 88200 (rate times 2 bytes), block align 2 and 16 bits;
            // offsets 4 and 40 stay zero until close.
            byte[] header = new byte[44];
            putText(header, 0, "RIFF");
            putText(header, 8, "WAVE");
            putText(header, 12, "fmt ");
            putInt(header, 16, 16, 4);
            putInt(header, 20, 1, 2);
            putInt(header, 22, 1, 2);
            putInt(header, 24, 44100, 4);
            putInt(header, 28, 44100 * 2, 4);
            putInt(header, 32, 2, 2);
            putInt(header, 34, 16, 2);
            putText(header, 36, "data");
            file.write(header);
        } catch (IOException e) {
            Log.e("WavWriter", "could not open " + path, e);
            // A null file turns the later calls into no-ops instead of failures.
            file = null;
        }
    }

    public synchronized void writeSamples(short[] data, int count) {
        if (file == null) {
            return;
        }
        // Two bytes per sample; count must not exceed data.length, and a count of 0 writes an
        // empty array.
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            putInt(bytes, i * 2, data[i], 2);
        }
        try {
            file.write(bytes);
            // Counted only after write returns, so a failed write does not grow the data size.
            dataBytes += bytes.length;
        } catch (IOException e) {
            Log.e("WavWriter", "could not write", e);
        }
    }

    public synchronized void close() {
        if (file == null) {
            return;
        }
        byte[] size = new byte[4];
        try {
            // The RIFF size is the file length minus 8: with 1000 data bytes the file is 1044
            // bytes and this field holds 1036.
            putInt(size, 0, 36 + dataBytes, 4);
            file.seek(4);
            file.write(size);
            putInt(size, 0, dataBytes, 4);
            file.seek(40);
            file.write(size);
            file.close();
        } catch (IOException e) {
            Log.e("WavWriter", "could not close", e);
        }
        // Cleared even when closing failed, so a second close returns at once.
        file = null;
    }

    private static void putText(byte[] out, int at, String text) {
        for (int i = 0; i < 4; i++) {
            out[at + i] = (byte) text.charAt(i);
        }
    }

    // Little-endian
    private static void putInt(byte[] out, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // The byte cast keeps the low 8 bits, and a negative sample sign-extended to int still
            // gives its two's-complement bytes: -2 becomes FE then FF.
            out[at + i] = (byte) (value >> (8 * i));
        }
    }
}
