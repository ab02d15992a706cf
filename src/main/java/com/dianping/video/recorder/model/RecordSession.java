package com.dianping.video.recorder.model;

import android.media.MediaCodec;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One recorded segment of one track (video or audio), kept in its own file as encoded frames, each
 * a header (presentation time in microseconds: long; codec flags: int; size: int) and then its
 * bytes. The muxers read a segment through: {@link #reset()} opens it at its first frame, then
 * {@link #popFrame} hands the frames over in order until {@link #isEmpty()}. A segment goes into a
 * draft as its file's path (it is parcelable).
 */
public class RecordSession implements Parcelable {

    /** Where a frame lies in the segment: limit is its size, position how much of it was read. */
    public static class Frame {
        public long presentationTimeUs;
        public int flags;
        public int position;
        public int limit;
    }

    private final String path;
    private DataInputStream input;
    private Frame next;
    private Frame last;
    private long firstFrameTimeUs;
    private long lastFrameTimeUs;

    private RecordSession(String path) {
        this.path = path;
    }

    /**
     * Opens the segment at its first frame; the first and last frame times are read on the way.
     */
    public void reset() {
        closeInputStream();
        last = null;
        firstFrameTimeUs = 0;
        lastFrameTimeUs = 0;
        try (DataInputStream scan = open()) {
            Frame frame;
            boolean first = true;
            while ((frame = readHeader(scan)) != null) {
                if (first) {
                    firstFrameTimeUs = frame.presentationTimeUs;
                    first = false;
                }
                lastFrameTimeUs = frame.presentationTimeUs;
                skip(scan, frame.limit);
            }
        } catch (IOException ignored) {
        }
        try {
            input = open();
            next = readHeader(input);
        } catch (IOException e) {
            input = null;
            next = null;
        }
    }

    public long getFirsetFrameTimeStamp() {
        return firstFrameTimeUs;
    }

    /** From the first frame's time to the last's, in microseconds. */
    public long duration() {
        return lastFrameTimeUs - firstFrameTimeUs;
    }

    public boolean isEmpty() {
        return next == null;
    }

    /** The size of the frame that popFrame hands over next, 0 when none is left. */
    public int getCurrentFrameSize() {
        return next == null ? 0 : next.limit;
    }

    /**
     * Copies the next frame into the buffer (from its start) and describes it in bufferInfo; false
     * when none is left, it does not fit the buffer, or the file ends inside it.
     */
    public boolean popFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (next == null || next.limit > buffer.capacity()) {
            return false;
        }
        Frame frame = next;
        try {
            byte[] data = new byte[frame.limit];
            input.readFully(data);
            buffer.clear();
            buffer.put(data);
            buffer.flip();
            frame.position = frame.limit;
            bufferInfo.set(0, frame.limit, frame.presentationTimeUs, frame.flags);
            last = frame;
            next = readHeader(input);
            return true;
        } catch (IOException e) {
            next = null;
            return false;
        }
    }

    /** The frame popFrame handed over last, or null before the first. */
    public Frame getLastFrame() {
        return last;
    }

    public void closeInputStream() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            input = null;
        }
        next = null;
    }

    private DataInputStream open() throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(new File(path))));
    }

    private static Frame readHeader(DataInputStream in) throws IOException {
        Frame frame = new Frame();
        try {
            frame.presentationTimeUs = in.readLong();
        } catch (EOFException end) {
            return null;
        }
        frame.flags = in.readInt();
        frame.limit = in.readInt();
        return frame;
    }

    private static void skip(DataInputStream in, int count) throws IOException {
        int left = count;
        while (left > 0) {
            int skipped = in.skipBytes(left);
            if (skipped <= 0) {
                throw new EOFException();
            }
            left -= skipped;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<RecordSession> CREATOR = new Creator<RecordSession>() {
        @Override
        public RecordSession createFromParcel(Parcel source) {
            return new RecordSession(source.readString());
        }

        @Override
        public RecordSession[] newArray(int size) {
            return new RecordSession[size];
        }
    };
}
