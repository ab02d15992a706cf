/*
 * Two-case result type in which a success carries a value and a failure carries a throwable, built
 * only through the static factories because both subclasses are private. Callers should test
 * isSuccessful before reading, since the side that does not apply returns null.
 */
package com.meituan.retrofit2.androidadapter;

abstract class LoaderResult<T> {

    public static <T> LoaderResult<T> success(T value) {
        return new Success<>(value);
    }

    public static <T> LoaderResult<T> failure(Throwable error) {
        return new Failure<>(error);
    }

    public abstract boolean isSuccessful();

    public abstract T getValue();

    public abstract Throwable getError();

    private static class Success<T> extends LoaderResult<T> {
        /**
         * A success may hold a null value, so a null getValue does not by itself mean failure.
         */
        private final T value;

        public Success(T value) {
            this.value = value;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Throwable getError() {
            return null;
        }
    }

    private static class Failure<T> extends LoaderResult<T> {
        private final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }

        @Override
        public Throwable getError() {
            return error;
        }

        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public T getValue() {
            return null;
        }
    }
}
