package com.ixnefen.psloglib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads one upload chunk of a file.
 */
final class ChunkReader {
    private ChunkReader() {}

    /**
     * Up to size bytes starting at position; the last chunk is shorter. Null when the file cannot
     * be read or position lies past its end.
     */
    static byte[] readChunk(long position, File file, int size) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long left = raf.length() - position;
            // Also covers an empty file at position 0. A negative position makes seek throw, which
            // also gives null.
            if (left <= 0) {
                return null;
            }
            // The cast is safe because the minimum is at most size. Example: length 10, position
            // 8, size 4 gives 2 bytes.
            byte[] buf = new byte[(int) Math.min(size, left)];
            raf.seek(position);
            raf.readFully(buf);
            return buf;
        } catch (IOException e) {
            return null;
        }
    }
}
