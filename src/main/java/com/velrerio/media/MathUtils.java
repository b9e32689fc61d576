package com.velrerio.media;

/**
 * Power-of-two helpers for texture sizes.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * True for 1, 2, 4, 8 ...; 0 and negative values are not powers of two.
     */
    public static boolean isPowerOf2(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    /**
     * Smallest power of two that is not below n, e.g. 100 gives 128 and 128 stays 128. Values
     * below 1 give 1.
     */
    public static int nextPowerOf2(int n) {
        if (n <= 1) {
            return 1;
        }
        int p = Integer.highestOneBit(n - 1) << 1;
        return p;
    }
}
