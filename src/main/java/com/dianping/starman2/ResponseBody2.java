package com.dianping.starman2;

/**
 * The body of a {@link Response2}.
 */
public interface ResponseBody2 {
    long contentLength();

    byte[] bytes();

    void close();

    /**
     * The body of a response that carries none (an error or a failed connection).
     */
    class EmptyBody implements ResponseBody2 {
        @Override
        public long contentLength() {
            return 0;
        }

        @Override
        public byte[] bytes() {
            return new byte[0];
        }

        @Override
        public void close() {
        }
    }
}
