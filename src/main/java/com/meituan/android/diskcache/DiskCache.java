/*
 * Stores named entries as plain files in one directory and gives buffered line and number access
 * to them. A caller opens a FileSink to write an entry or a FileSource to read one back. Both
 * stage bytes in a Buffer2 made of pooled Segments: the sink hands full segments to a
 * FileOutputStream, and the source pulls 8192-byte chunks from a FileInputStream on demand. Open
 * failures come back as a null return rather than an exception.
 */
package com.meituan.android.diskcache;

import com.meituan.android.diskcache.CacheStreams.Sink;
import com.meituan.android.diskcache.CacheStreams.Source;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DiskCache{

    private File dir;
    /**
     * Set once the directory is known to exist; while false, each open call tries again to create
     * it.
     */
    private boolean dirReady = false;
    private long capacity;

    static {
        com.meituan.android.paladin.b.a("39deda421d1be946b3359d3324e74629");
    }

    public DiskCache(String dir, long capacity) {
        this.dir = new File(dir);
        this.capacity = capacity;

        ensureDir();
    }

    /**
     * A failed mkdirs leaves dirReady false, so the next open retries; the current open still goes
     * ahead and its stream constructor then fails, yielding null.
     */
    private void ensureDir(){
        if(dirReady)
            return;
        if(!dir.exists())
            dirReady = dir.mkdirs();
        else dirReady = true;
    }

    /**
     * Returns null when the file cannot be created or opened; the stack trace is printed and no
     * exception reaches the caller.
     */
    public Sink openSink(String name) {
        try {
            ensureDir();
            return new FileSink(dir.getAbsolutePath(), name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Any failure, including a missing file, yields null, so callers treat null as an absent
     * entry.
     */
    public Source openSource(String name) {
        // file not exsit exception
        try {
            ensureDir();
            return new FileSource(dir.getAbsolutePath(), name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads an entry through an internal buffer: request and indexOf pull 8192-byte chunks from
     * the file only until enough bytes are buffered, and the read methods then consume from the
     * buffer.
     */
    public static class FileSource implements Source {
        private Buffer2 buffer = new Buffer2();
        private FileInputStream input;
        private String path;
        private String name;

        private boolean closed = false;

        public FileSource(String path, String name) throws IOException {
            this.path = path; this.name = name;
            this.input = new FileInputStream(new File(path + File.separator + name));
        }

        @Override
        public long readDecimalLong() throws IOException {
            // Scans forward to find where the number ends, so every digit is buffered before the
            // buffer parses it. For input "-42\n", positions 0 to 2 pass and the newline at
            // position 3 stops the scan; end of file also stops it.
            int pos = 0;

            // An empty stream fails here with EOFException before it reaches the digit check.
            require(1);
            while (true) {
                if (!request(pos + 1)) {
                    break;
                }

                byte b = buffer.getByte(pos);
                // A minus sign is accepted only as the first byte; any other non-digit ends the
                // number, or is an error if it comes first.
                if ((b < '0' || b > '9') && !(pos == 0 && b == '-')) {
                    if (pos == 0) {
                        throw new NumberFormatException(String.format(
                                "Expected leading [0-9] or '-' character but was %#x", b));
                    }

                    break;
                }

                pos++;
            }

            return buffer.readDecimalLong();
        }
        @Override
        public String readUtf8Line() throws IOException {
            // indexOf reads more of the file as needed, so a line longer than the buffered part is
            // still found.
            long newline = indexOf((byte) '\n');

            if (newline == -1) {
                // The error message shows at most the first 32 buffered bytes, followed by an
                // ellipsis.
                Buffer2 data = new Buffer2();
                buffer.copyTo(data, 0, Math.min(32, buffer.size()));
                throw new EOFException("\\n not found: size=" + buffer.size()
                        + " content=" + new String(data.readByteArray()).toString() + "\u2026");
            }

            return buffer.readUtf8Line(newline);
        }
        @Override
        public void close() throws IOException {
            // Closing twice is harmless; the second call returns early.
            if (closed){
                return;
            }
            closed = true;
            input.close();
            buffer.clear();
        }
        /**
         * Bytes already pulled into the buffer are not seen by reads on this raw stream.
         */
        @Override
        public InputStream inputStream() {
            return input;
        }

        public long indexOf(byte b) throws IOException {
            return indexOf(b, 0);
        }


        /**
         * Searches the buffer, and when the byte is absent it appends the next chunk from the file
         * and searches again, returning -1 only at end of file. Raising fromIndex to the old
         * buffer size skips bytes already searched.
         */
        public long indexOf(byte b, long fromIndex) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            while (true) {
                long result = buffer.indexOf(b, fromIndex);
                if (result != -1)
                    return result;

                long lastBufferSize = buffer.size;
                byte[] data = new byte[8192];
                int count = input.read(data, 0, 8192);
                if(count == -1)
                    return -1L;
                buffer.write(data, 0, count);

                fromIndex = Math.max(fromIndex, lastBufferSize);
            }
        }
        public void require(int byteCount) throws IOException {
            if (!request(byteCount)) {
                throw new EOFException();
            }
        }
        /**
         * Reads chunks until at least byteCount bytes are buffered. With 4 bytes buffered and 3
         * left in the file, request(10) reads them, hits end of file and returns false; request(0)
         * returns true without reading.
         */
        public boolean request(long byteCount) throws IOException {
            if (byteCount < 0)
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            if (closed)
                throw new IllegalStateException("closed");

            while (buffer.size < byteCount) {
                byte[] data = new byte[8192];
                int count = input.read(data, 0, 8192);
                if(count == -1)
                    return false;
                buffer.write(data, 0, count);
            }
            return true;
        }
    }

    /**
     * Writes an entry: data goes into the buffer first, and only whole segments are copied to the
     * file until flush writes the remainder.
     */
    public static class FileSink  implements Sink{
        private Buffer2 buffer = new Buffer2();
        private boolean closed = false;
        private FileOutputStream output;
        private String path;
        private String name;

        public FileSink(String path, String name) throws IOException {
            this.path = path; this.name = name;
            // The FileOutputStream opened below truncates an existing file, so an entry is
            // rewritten from empty.
            File temp = new File(path + File.separator + name);
            if(!temp.exists())
                temp.createNewFile();
            this.output = new FileOutputStream(path + File.separator + name);
        }

        @Override
        public void write(byte[] data, int offset, int count) throws IOException {
            if (closed) throw new IllegalStateException("closed");

            buffer.write(data, offset, count);
            // Only complete segments leave the buffer here, so small writes accumulate until a
            // segment fills.
            emitCompleteSegments();
        }
        @Override
        public void writeUtf8(String string) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            buffer.writeUtf8(string);
            emitCompleteSegments();
        }
        @Override
        public void writeDecimalLong(long v) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            buffer.writeDecimalLong(v);
            emitCompleteSegments();
        }
        @Override
        public void newline() throws IOException {
            writeUtf8("\n");
        }
        @Override
        public void flush() throws IOException {
            if (closed) throw new IllegalStateException("closed");

            // Writes every buffered byte, including a partial segment, before flushing the stream.
            if (buffer.size > 0) {
                writeBuffer(buffer, buffer.size);
            }
            flushStream();
        }

        /**
         * Bytes still in the buffer are not written; call flush first to keep them.
         */
        @Override
        public void close() throws IOException {
            if (closed)
                return;

            closeStream();

            closed = true;
        }

        @Override
        public void discard() throws IOException {
            // 忽略未flush的数据
            this.close();
            // The delete counts as failed only if the file still exists afterwards.
            File temp = new File(path + File.separator + name);
            if(temp.exists() && !temp.delete() && temp.exists())
                throw new IOException("DiskCache Editor failed to clean date");
        }

        /**
         * Throws on a closed sink, which also guards the write methods that call it.
         */
        private void emitCompleteSegments() throws IOException {
            if (closed)
                throw new IllegalStateException("closed");

            long byteCount = buffer.completeSegmentByteCount();
            if (byteCount > 0)
                writeBuffer(buffer, byteCount);
        }

        /**
         * Copies byteCount bytes from the head of the buffer's segment chain to the file and
         * releases each segment once it is drained. For byteCount 10000 with a full 8192-byte
         * head, the first pass writes 8192 and recycles that segment; the second writes 1808 from
         * the next.
         */
        private void writeBuffer(Buffer2 source, long byteCount) throws IOException {
            PaddingHolder.checkBounds(source.size, 0, byteCount);
            // 直接对外提供output的写入流进行操作
            while (byteCount > 0) {
                Segment head = source.head;
                int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
                output.write(head.data, head.pos, toCopy);

                head.pos += toCopy;
                byteCount -= toCopy;
                // The buffer's size is updated by hand, because bytes are taken straight from its
                // segments.
                source.size -= toCopy;

                // A drained head is unlinked before recycling, because SegmentPool rejects a
                // segment that is still linked.
                if (head.pos == head.limit) {
                    source.head = head.pop();
                    SegmentPool.recycle(head);
                }
            }
        }

        private void flushStream() throws IOException {
            output.flush();
        }
        private void closeStream() throws IOException {
            output.close();
        }
    }
}
