/*
 * Parses the whole GIF once in the constructor into a list of frame records. Each record keeps
 * only the frame's placement, palette, timing and the offset of its LZW data; pixels are decoded
 * one frame at a time in renderFrame. renderFrame keeps one ARGB canvas of the image's size across
 * calls: it draws the frame into it, copies the canvas to the bitmap, then applies the frame's
 * disposal so the next call starts from the right picture. next steps through the frames and
 * wraps. After recycle drops the bytes and buffers, renderFrame returns -1. canvas, restore and
 * next are shared mutable state with no locking.
 */
package com.dianping.imagemanager.animated.gif;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A GIF's frames, as the GIF decoders read them (in place of the native GIF library, which this
 * build has not): the constructor reads the image's size, frames, delays and loop count and throws
 * for data that is no GIF; each renderFrame draws the next frame (after the last, the first again)
 * over the picture so far, as the frames' disposal says, into a bitmap of the image's size.
 */
class GifInfoHandle {
    /**
     * Delays below 20 ms, including 0, are replaced by the 100 ms default.
     */
    private static final int MIN_DELAY_MS = 20;
    private static final int DEFAULT_DELAY_MS = 100;

    /**
     * dataStart is the offset of the frame's LZW minimum code size byte; transparentIndex -1 means
     * no transparent colour; disposal 2 clears to background after display and 3 restores the
     * previous picture.
     */
    private static class Frame {
        int x;
        int y;
        int width;
        int height;
        boolean interlaced;
        int[] colorTable;
        int transparentIndex = -1;
        int disposal;
        int delayMs = DEFAULT_DELAY_MS;
        int dataStart;
    }

    private byte[] data;
    private final int width;
    private final int height;
    private final int backgroundColor;
    private final List<Frame> frames = new ArrayList<>();
    private int loopCount = 1;
    private int[] canvas;
    private int[] restore;
    private int next;

    GifInfoHandle(ByteBuffer buffer) {
        data = new byte[buffer.remaining()];
        buffer.get(data);
        // A GIF needs at least the 6-byte signature and version plus the 7-byte logical screen
        // descriptor, 13 bytes in all.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IllegalArgumentException("no GIF data");
        }
        width = u16(6);
        height = u16(8);
        int packed = data[10] & 0xff;
        int at = 13;
        int[] globalTable = null;
        if ((packed & 0x80) != 0) {
            // The table has 2^(n+1) colours of 3 bytes each; e.g. low bits 7 give 256 colours and
            // 768 bytes.
            int size = 2 << (packed & 7);
            globalTable = readColorTable(at, size);
            at += size * 3;
        }
        int backgroundIndex = data[11] & 0xff;
        // With no global table or an index outside it, the background is transparent 0.
        backgroundColor = globalTable != null && backgroundIndex < globalTable.length ? globalTable[backgroundIndex] : 0;
        // Graphic control settings read before an image descriptor collect in pending, which then
        // becomes that frame, and a fresh record takes its place.
        Frame pending = new Frame();
        // 0x3b is the trailer, 0x21 an extension and 0x2c an image descriptor; any other byte ends
        // parsing and keeps the frames already read.
        while (at < data.length) {
            int code = data[at++] & 0xff;
            if (code == 0x3b) {
                break;
            } else if (code == 0x21) {
                int label = data[at++] & 0xff;
                // Graphic control extension: flag bits 2 to 4 give the disposal, bit 0 the
                // transparency, and the delay is in hundredths of a second; e.g. 5 becomes 50 ms,
                // while 1 gives 10 ms and so becomes 100.
                if (label == 0xf9 && (data[at] & 0xff) >= 4) {
                    int flags = data[at + 1] & 0xff;
                    pending.disposal = (flags >> 2) & 7;
                    int delay = u16(at + 2) * 10;
                    pending.delayMs = delay < MIN_DELAY_MS ? DEFAULT_DELAY_MS : delay;
                    pending.transparentIndex = (flags & 1) != 0 ? data[at + 4] & 0xff : -1;
                } else if (label == 0xff && (data[at] & 0xff) >= 11
                        && new String(data, at + 1, 8).equals("NETSCAPE")) {
                    // sub skips the 11-byte application header to the first data sub-block, whose
                    // id 1 is followed by the loop count, with 0 meaning for ever.
                    int sub = at + 1 + (data[at] & 0xff);
                    if ((data[sub] & 0xff) >= 3 && data[sub + 1] == 1) {
                        loopCount = u16(sub + 2);
                    }
                }
                // at still points at the extension's first block size byte, so skipBlocks passes
                // the header and all data sub-blocks.
                at = skipBlocks(at);
            } else if (code == 0x2c) {
                Frame frame = pending;
                pending = new Frame();
                frame.x = u16(at);
                frame.y = u16(at + 2);
                frame.width = u16(at + 4);
                frame.height = u16(at + 6);
                int flags = data[at + 8] & 0xff;
                // The image descriptor is 9 bytes: left, top, width, height and the packed flags.
                at += 9;
                frame.interlaced = (flags & 0x40) != 0;
                if ((flags & 0x80) != 0) {
                    int size = 2 << (flags & 7);
                    frame.colorTable = readColorTable(at, size);
                    at += size * 3;
                } else {
                    frame.colorTable = globalTable;
                }
                if (frame.colorTable == null) {
                    throw new IllegalArgumentException("GIF frame without colours");
                }
                frame.dataStart = at;
                // The +1 steps over the LZW minimum code size byte to the data sub-blocks.
                at = skipBlocks(at + 1);
                frames.add(frame);
            } else {
                break;
            }
        }
        if (frames.isEmpty() || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("GIF without frames");
        }
        canvas = new int[width * height];
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getNumberOfFrames() {
        return frames.size();
    }

    /** How often the animation plays; 0 for ever. */
    int getLoopCount() {
        return loopCount;
    }

    /** The frame's delay in milliseconds, 0 for an index outside the frames. */
    int getFrameDuration(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index).delayMs : 0;
    }

    /** Draws the next frame into the bitmap (of the image's size) and returns its delay. */
    long renderFrame(Bitmap bitmap) {
        if (data == null) {
            return -1;
        }
        // Each pass through the animation starts from a transparent canvas, so the first frame is
        // not drawn over the last.
        if (next == 0) {
            Arrays.fill(canvas, 0);
        }
        Frame frame = frames.get(next);
        // The snapshot for disposal 3 must be taken before the frame is drawn.
        if (frame.disposal == 3) {
            restore = canvas.clone();
        }
        drawFrame(frame);
        bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
        // Disposal runs after the bitmap copy, so it only affects what the next frame is drawn
        // over; disposals 0 and 1 keep the picture.
        if (frame.disposal == 2) {
            fillRect(frame, frame.transparentIndex >= 0 ? 0 : backgroundColor);
        } else if (frame.disposal == 3 && restore != null) {
            canvas = restore;
            restore = null;
        }
        next = (next + 1) % frames.size();
        return frame.delayMs;
    }

    void recycle() {
        data = null;
        canvas = null;
        restore = null;
    }

    private void drawFrame(Frame frame) {
        byte[] indices = decodePixels(frame);
        int pass = 0;
        int step = frame.interlaced ? 8 : 1;
        int row = 0;
        for (int i = 0; i < frame.height; i++) {
            int line = row;
            if (frame.interlaced) {
                while (row >= frame.height && pass < 3) {
                    pass++;
                    row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                    line = row;
                }
                row += step;
            } else {
                row++;
            }
            int y = frame.y + line;
            // Rows and columns past the logical screen are clipped.
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < frame.width; j++) {
                int x = frame.x + j;
                int index = indices[i * frame.width + j] & 0xff;
                // Transparent pixels leave the canvas as it is, and indices past the palette are
                // skipped.
                if (x >= width || index == frame.transparentIndex || index >= frame.colorTable.length) {
                    continue;
                }
                canvas[y * width + x] = frame.colorTable[index];
            }
        }
    }

    /** The frame's colour indices, row by row as stored (LZW-decoded). */
    private byte[] decodePixels(Frame frame) {
        int total = frame.width * frame.height;
        byte[] pixels = new byte[total];
        int minCodeSize = data[frame.dataStart] & 0xff;
        // The codes just below the first free code are clear and end; code width starts one bit
        // wider than the minimum and grows to at most 12 bits, the 4096-entry table.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int available = clear + 2;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int written = 0;
        int at = frame.dataStart + 1;
        int blockLeft = 0;
        while (written < total) {
            // Codes are packed least significant bit first across sub-blocks; at a zero-size block
            // or the end of the data, decoding stops and the remaining pixels stay 0.
            while (bits < codeSize) {
                if (blockLeft == 0) {
                    if (at >= data.length || (blockLeft = data[at++] & 0xff) == 0) {
                        return pixels;
                    }
                }
                if (at >= data.length) {
                    return pixels;
                }
                datum |= (data[at++] & 0xff) << bits;
                bits += 8;
                blockLeft--;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear is a plain colour index and adds no table entry.
            if (old == -1) {
                pixels[written++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int top = 0;
            // A code not yet in the table stands for the previous string followed by its own first
            // colour.
            if (code >= available) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain, pushing colours in reverse, so popping the stack writes them
            // in order.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Adds the previous string plus the first colour, widening codes when the next free
            // code reaches a power of two; e.g. minimum size 2 has first free code 6 at width 3,
            // and once it reaches 8 the width becomes 4; at 4096 no entries are added until a
            // clear.
            if (available < 4096) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                if ((available & ((1 << codeSize) - 1)) == 0 && available < 4096) {
                    codeSize++;
                }
            }
            old = in;
            // Output is capped at the frame's pixel count, and any excess is dropped.
            while (top > 0 && written < total) {
                pixels[written++] = stack[--top];
            }
        }
        return pixels;
    }

    private void fillRect(Frame frame, int color) {
        for (int y = frame.y; y < Math.min(height, frame.y + frame.height); y++) {
            for (int x = frame.x; x < Math.min(width, frame.x + frame.width); x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    private int[] readColorTable(int at, int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            int p = at + i * 3;
            // Builds opaque ARGB colours from the RGB triples.
            table[i] = 0xff000000 | (data[p] & 0xff) << 16 | (data[p + 1] & 0xff) << 8 | (data[p + 2] & 0xff);
        }
        return table;
    }

    /** Skips data sub-blocks from a block's size byte to past its terminator. */
    private int skipBlocks(int at) {
        int size;
        // Stops at a zero-size terminator or the end of the data and returns the position after
        // it.
        while (at < data.length && (size = data[at] & 0xff) != 0) {
            at += size + 1;
        }
        return at + 1;
    }

    private int u16(int at) {
        // GIF numbers are little-endian.
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
    }
}
