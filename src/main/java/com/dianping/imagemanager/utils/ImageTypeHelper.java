/*
 * Finds an image's format by checking its leading bytes against known signatures. The three entry
 * points (file path, stream, byte array) all pass their bytes to detect, which tries JPEG, PNG,
 * GIF and then WebP and gives UNKNOWN when none matches. A null argument, a file that cannot be
 * opened or a read error also gives UNKNOWN rather than an exception.
 */
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image's format from its first bytes (its magic number), not from a file name.
 */
public class ImageTypeHelper {

    /**
     * Twenty-one bytes reach byte 20, the VP8X flags byte that detect reads to spot an animated
     * WebP.
     */
    private static final int HEADER_LENGTH = 21;

    public enum ImageType {
        UNKNOWN(false, false),
        JPEG(true, false),
        PNG(false, true),
        GIF(false, true),
        WEBP(false, true),
        ANIMATED_WEBP(false, true);

        private final boolean exifSupported;
        private final boolean alpha;

        /**
         * Both flags belong to the format, not to one image: hasAlpha is true for any PNG, even
         * one with no transparent pixel.
         */
        ImageType(boolean exifSupported, boolean alpha) {
            this.exifSupported = exifSupported;
            this.alpha = alpha;
        }

        /** Only JPEG carries the EXIF orientation that decoders read. */
        public boolean isExifSupported() {
            return exifSupported;
        }

        public boolean hasAlpha() {
            return alpha;
        }
    }

    public static ImageType getImageType(String path) {
        if (path == null) {
            return ImageType.UNKNOWN;
        }
        // The file is closed when the check ends; a missing or unreadable file gives UNKNOWN.
        try (InputStream in = new FileInputStream(path)) {
            return getImageType(in);
        } catch (IOException e) {
            return ImageType.UNKNOWN;
        }
    }

    public static ImageType getImageType(InputStream in) {
        if (in == null) {
            return ImageType.UNKNOWN;
        }
        byte[] header = new byte[HEADER_LENGTH];
        int read = 0;
        try {
            // A stream may return fewer bytes than asked, so this loops until 21 bytes arrive or
            // the stream ends. The stream is left up to 21 bytes further on, so callers needing
            // the data must reopen it.
            while (read < HEADER_LENGTH) {
                int n = in.read(header, read, HEADER_LENGTH - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            // A failure partway gives UNKNOWN, not a guess from the bytes already read.
            return ImageType.UNKNOWN;
        }
        return detect(header, read);
    }

    public static ImageType getImageType(byte[] data) {
        return data == null ? ImageType.UNKNOWN : detect(data, data.length);
    }

    /**
     * Each check tests length first, so a short input (say 5 bytes) never reads past the bytes
     * that were filled.
     */
    private static ImageType detect(byte[] b, int length) {
        if (length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return ImageType.JPEG;
        }
        if (length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                && b[4] == 0x0d && b[5] == 0x0a && b[6] == 0x1a && b[7] == 0x0a) {
            return ImageType.PNG;
        }
        if (length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8'
                && (b[4] == '7' || b[4] == '9') && b[5] == 'a') {
            return ImageType.GIF;
        }
        // "RIFF" sits at bytes 0 to 3 and "WEBP" at bytes 8 to 11; the size in bytes 4 to 7 is not
        // checked.
        if (length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            // An extended (VP8X) header with the animation flag set is an animated WebP.
            if (length >= HEADER_LENGTH && b[12] == 'V' && b[13] == 'P' && b[14] == '8' && b[15] == 'X'
                    && (b[20] & 0x02) != 0) {
                return ImageType.ANIMATED_WEBP;
            }
            return ImageType.WEBP;
        }
        return ImageType.UNKNOWN;
    }
}
