/*
 * Scans up to the file's last 22 + 65535 bytes backwards for the end-of-central-directory
 * signature, reads the central directory offset there, checks the 24-byte APK Signing Block footer
 * just before it, then walks the block's length-id-value pairs for the channel id and splits its
 * JSON into the channel and the other values; any exception, including bad JSON, gives null.
 */
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Walle channel reader (short name its callers use): reads the channel JSON that
 * the packer stores in the APK Signing Block under the id 0x71777777 ({"channel": "...", other
 * extra values}). An APK without a signing block or without that entry has no channel: null.
 */
public class e {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    public static d a(File apk) {
        try {
            RandomAccessFile file = new RandomAccessFile(apk, "r");
            try {
                String json = readChannelBlock(file);
                if (json == null) {
                    return null;
                }
                JSONObject object = new JSONObject(json);
                Map<String, String> extra = new HashMap<String, String>();
                String channel = null;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if ("channel".equals(key)) {
                        channel = object.getString(key);
                    } else {
                        extra.put(key, object.getString(key));
                    }
                }
                return new d(channel, extra);
            } finally {
                file.close();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    private static String readChannelBlock(RandomAccessFile file) throws Exception {
        long length = file.length();
        // the end of central directory record: 22 bytes plus a comment of up to 65535
        int search = (int) Math.min(length, 22 + 65535);
        byte[] tail = new byte[search];
        file.seek(length - search);
        file.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = search - 22; i >= 0; i--) {
            if (buf.getInt(i) == 0x06054b50) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDir = buf.getInt(eocd + 16) & 0xffffffffL;
        if (centralDir < 32) {
            return null;
        }
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        file.seek(centralDir - 24);
        file.readFully(footer.array());
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long blockStart = centralDir - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer block = ByteBuffer.allocate((int) (blockSize - 24)).order(ByteOrder.LITTLE_ENDIAN);
        file.seek(blockStart + 8);
        file.readFully(block.array());
        while (block.remaining() >= 12) {
            long pairLength = block.getLong();
            int id = block.getInt();
            int valueLength = (int) (pairLength - 4);
            if (valueLength < 0 || valueLength > block.remaining()) {
                return null;
            }
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLength];
                block.get(value);
                return new String(value, "UTF-8");
            }
            block.position(block.position() + valueLength);
        }
        return null;
    }
}
