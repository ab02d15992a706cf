package com.meituan.android.yoda.interfaces;

/**
 * Something that can be let go: a running thing (an animation) is stopped by {@link #cancel()},
 * a pooled object (a behavior sample) goes back to its pool by {@link #recycle()}. Each does
 * nothing where it does not apply.
 */
public interface Cancellable {

    default void cancel() {
    }

    default void recycle() {
    }

    /** Cancels an object when it is {@link Cancellable}; anything else is left alone. */
    final class Helper {

        public static void cancel(Object target) {
            if (target instanceof Cancellable) {
                ((Cancellable) target).cancel();
            }
        }
    }

    Helper DEFAULT = new Helper();
}
