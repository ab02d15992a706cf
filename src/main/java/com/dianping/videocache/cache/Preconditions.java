package com.dianping.videocache.cache;

/**
 * Static null and argument checks that throw unchecked exceptions without adding any context of
 * their own.
 */
public final class Preconditions {
    static {
        com.meituan.android.paladin.b.a("b6c8d6a40b00cee2b4dcb37a41f528fb");
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that any object reference passed as a parameter to the calling
     * method are not null.
     *
     * @param reference an object reference
     * @throws NullPointerException if {@code reference} is null
     */
    public static void requireAllNonNull(Object... reference){
        // Stops at the first null element. Passing a null array itself also ends in
        // NullPointerException, from the for-each loop.
        for(Object obj:reference){
            if (obj == null) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference   an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Package-private. Throws IllegalArgumentException with the given message when the condition
     * is false.
     */
    static void checkArgument(boolean expresstion, String errorMessage) {
        if (!expresstion) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
