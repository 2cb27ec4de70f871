/*
 * Keeps keys and values in parallel arrays, of which the first size slots are in use, and finds
 * keys by binary search.
 */
package com.ixnefen.pi_iroom.aosp;

import java.util.Arrays;

/**
 * Platform-free copy of android.util.SparseLongArray for the shared room code: int keys kept
 * sorted, long values; a missing key reads as 0.
 */
public class SparseLongArray {
    private int[] keys;
    private long[] values;
    private int size;

    public SparseLongArray(int initialCapacity) {
        // Capacity is at least 1, so doubling in put never stays at 0.
        keys = new int[Math.max(1, initialCapacity)];
        values = new long[keys.length];
    }

    public long get(int key) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        return i < 0 ? 0L : values[i];
    }

    public void put(int key, long value) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        // ~i turns the negative search result into the insertion point: with keys [2, 5], putting
        // 3 searches to -2, giving slot 1, and 5 shifts right.
        i = ~i;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }
}
