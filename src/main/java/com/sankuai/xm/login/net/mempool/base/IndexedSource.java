package com.sankuai.xm.login.net.mempool.base;

/**
 * Bytes read by their index, whatever holds them (IntReader reads an int out of four of them).
 */
public interface IndexedSource<T> {
    byte getByte(int index);
}
