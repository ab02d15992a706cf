/*
 * Decodes an image held in memory as a byte array. Every method except isValidTarget and
 * readPictureDegree dereferences rawBytes without a null check, so isValidTarget, which flags
 * null, should be consulted first. Orientation is found by walking the JPEG marker segments by
 * hand to the EXIF APP1 block and reading its orientation tag, with pack assembling multi-byte
 * integers in either byte order. getRawData returns the held array whatever its flag is.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.ImageTypeHelper;

public class ByteArrayDecodeTask extends DecodeTask {

    public byte[] rawBytes;

    public ByteArrayDecodeTask(final byte[] rawBytes) {
        this.rawBytes = rawBytes;
        this.dataType = DATA_TYPE_BYTE_ARRAY;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options opt) {
        return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, opt);
    }

    @Override
    public ImageTypeHelper.ImageType getImageType() {
        return ImageTypeHelper.getImageType(rawBytes);
    }

    @Override
    public BitmapFactory.Options getOptionsForJustDecodeBounds() {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decoding fills outWidth, outHeight and outMimeType without
        // allocating pixels; the returned options carry those values.
        BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, opts);
        return opts;
    }

    @Override
    public boolean isValidTarget() {
        if (rawBytes == null) {
            // This is the same code FileDecodeTask uses for an empty path.
            errorCode = 10004;
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int readPictureDegree() {
        if (rawBytes == null) {
            return 0;
        }
        int offset = 0;
        int pictureDegree = 0;
        // At least four bytes must remain, and the current byte must be the 0xFF marker prefix;
        // offset++ steps past it even when the test fails.
        while (offset + 3 < rawBytes.length
                && (rawBytes[offset++] & 0xFF) == 0xFF) {
            int marker = rawBytes[offset] & 0xFF;

            // A run of 0xFF fill bytes: the next 0xFF is then treated as the prefix.
            if (marker == 0xFF) {
                continue;
            }
            offset++;

            // SOI and TEM are standalone markers with no length field.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // EOI or start-of-scan ends the search, since metadata segments precede the image
            // data.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Big-endian segment length, counting its own two bytes, so a value below 2 is
            // malformed.
            int length = pack(rawBytes, offset, 2, false);
            if (length < 2 || (offset + length) > rawBytes.length) {
                return pictureDegree;
            }
            // APP1 segment starting with the "Exif\0\0" identifier
            if (marker == 0xE1 && length >= 8
                    && pack(rawBytes, offset + 2, 4, false) == 0x45786966
                    && pack(rawBytes, offset + 6, 2, false) == 0) {
                // Skips the length field and the six-byte identifier so offset lands on the TIFF
                // header.
                offset += 8;
                length -= 8;
                if (length > 8) {
                    // TIFF byte-order mark: "II*\0" is little-endian, "MM\0*" big-endian.
                    int tag = pack(rawBytes, offset, 4, false);
                    if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                        break;
                    }
                    boolean littleEndian = (tag == 0x49492A00);
                    // The IFD offset is counted from the TIFF header; the 2 added bytes skip the
                    // IFD entry count, which directly precedes the first entry.
                    int dirOffset = pack(rawBytes, offset + 4, 4, littleEndian) + 2;
                    // A value below 10 means an IFD offset below 8, which would point inside the
                    // TIFF header.
                    if (dirOffset < 10 || dirOffset > length) {
                        break;
                    }
                    offset += dirOffset;
                    length -= dirOffset;
                    int count = pack(rawBytes, offset - 2, 2, littleEndian);
                    // Each IFD entry is 12 bytes: tag (2), type (2), count (4), value (4).
                    while (count-- > 0 && length >= 12) {
                        int tag2 = pack(rawBytes, offset, 2, littleEndian);
                        if (tag2 == 0x0112) {
                            // Orientation is a SHORT stored at the start of the 4-byte value
                            // field; values outside 1, 3, 6, 8 leave 0.
                            int value = pack(rawBytes, offset + 8, 2, littleEndian);
                            switch (value) {
                                case 1:
                                    pictureDegree = 0;
                                    break;
                                case 8:
                                    pictureDegree = 270;
                                    break;
                                case 3:
                                    pictureDegree = 180;
                                    break;
                                case 6:
                                    pictureDegree = 90;
                                    break;
                            }
                            break;
                        }
                        offset += 12;
                        length -= 12;
                    }
                }
                // if we did not find the EXIF attribute,return 0.
                break;
            } else {
                // offset sits on the length field and length includes it, so this lands on the
                // next marker.
                offset += length;
            }
        }
        return pictureDegree;

    }

    public byte[] getRawData(boolean support) {
        return rawBytes;
    }

    /**
     * Reads length bytes as an unsigned integer; for bytes 0x12 0x34, big-endian gives 0x1234 and
     * little-endian starts at the last byte walking back, giving 0x3412. It does no bounds checks.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }
        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
}
