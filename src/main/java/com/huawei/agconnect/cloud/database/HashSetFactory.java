package com.huawei.agconnect.cloud.database;

import java.util.HashSet;

/**
 * find hashset based on initial capacity.
 **/
class HashSetFactory {

    /**
     * Create a HashSet sized for the expected number of elements.
     *
     * @param size the HashSet length
     * @return {@link HashSet}
     */
    public static <E> HashSet<E> createHashSet(int size) {
        return new HashSet<>(getInitialCapacity(size));
    }

    /**
     * Sizes the set so the expected count fits under the 0.75 load factor without a resize. For
     * example, 12 gives 12 / 0.75 + 1 = 17. Below 4, size + 1 is used.
     */
    private static int getInitialCapacity(int expectedSize) {
        if (expectedSize <= 0) {
            return 16;  // default initial capacity
        } else if (expectedSize < 4) {
            return expectedSize + 1;
        } else if (expectedSize < 1 << 30) {
            // Under 2^30 the division cannot overflow int. Above that, the largest int is used.
            return (int) (expectedSize / 0.75F) + 1;
        } else {
            return Integer.MAX_VALUE;
        }
    }
}
