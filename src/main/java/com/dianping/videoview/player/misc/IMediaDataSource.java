package com.dianping.videoview.player.misc;

import java.io.IOException;

/**
 * Random-access source of media bytes: each readAt names its own absolute position, so
 * implementations cannot rely on calls arriving in order or on an implied read cursor.
 */
public interface IMediaDataSource {

    /**
     * Called to request data from the given position.
     *
     * @param position the position in the stream to start reading from
     * @param buffer the buffer to read data into
     * @param offset the offset in the buffer to start writing
     * @param size the number of bytes to read
     * @return the number of bytes read
     * @throws IOException on any error reading from the source stream
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * Called to get the size of the data source.
     *
     * @return the size of data source in bytes
     *
     * @throws IOException on any error getting the data source size
     */
    long getSize() throws IOException;

    /**
     * Called to close the data source.
     *
     * @throws IOException on any error closing the data source
     */
    void close() throws IOException;

}
