package com.meituan.android.mss.utils;

import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    static {
        PaladinResources.register("956ff50aa21ae140fe8d13c779c3b939");
    }

    /**
     * Reads at most maxSize bytes and leaves the rest of the stream unread. A null stream gives an
     * empty array.
     */
    public static byte[] readStreamUpTo(InputStream stream, int maxSize) throws IOException {
        if (stream == null) {
            return new byte[0];
        }
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        byte[] buf = new byte[Math.min(1024, maxSize)];
        int l;
        // Once the total reaches this mark, the buffer shrinks to the exact room left. With maxSize
        // 3000 the mark is 1976, and after 2048 bytes the next read takes at most 952.
        int earlyStreamEnd = maxSize - buf.length;
        while ((l = stream.read(buf)) != -1) {
            temp.write(buf, 0, l);
            if (temp.size() >= earlyStreamEnd) {
                if (temp.size() == maxSize) break;
                buf = new byte[maxSize - temp.size()];
            } else {
                continue;
            }
            while ((l = stream.read(buf)) != -1) {
                temp.write(buf, 0, l);
                if (temp.size() == maxSize) break;
                buf = new byte[maxSize - temp.size()];
            }
            break;
        }
        return temp.toByteArray();
    }

}
