/*
 * Queries the device's media codec list to answer whether a MIME type, or a profile for it, is
 * handled by an encoder or a decoder, and to list the codecs available. Each method walks every
 * codec on its own, with no cached state between calls. Matching always requires the codec's
 * encoder flag to equal the caller's flag. Within that, MIME names are compared exactly and
 * case-sensitively, so two strings that differ only in case never match.
 */
package com.dianping.video.videofilter.transcoder.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class CodecCIUtils {
    static {
        b.a("3bd7719dbce305ddb63271121a1df6d6");
    }
    /**
     * Pairs a MIME type name with an encoder flag. getSupportedCodecTypes emits one of these for
     * each type a codec supports.
     */
    static class CodecType {
        CodecType(String mimetypeName, boolean isEncoder) {
            this.mimeTypeName = mimetypeName;
            this.isEncoder = isEncoder;
        }

        String mimeTypeName;
        boolean isEncoder;

        /**
         * Two entries match when their names compare as exactly equal and their encoder flags
         * agree.
         */
        boolean equals(CodecType codecType) {
            return this.mimeTypeName.compareTo(codecType.mimeTypeName) == 0 && this.isEncoder == codecType.isEncoder;
        }
    }


    /**
     * Returns true at the first codec that lists the exact MIME type and has a profileLevels entry
     * whose profile equals the argument. The level in that entry is not checked. If no codec
     * qualifies, it returns false.
     */
    public static boolean checkProfileSupported (String mimeType, boolean isEncoder, int profile) {
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] mimetypes = codecInfo.getSupportedTypes();
            boolean enCoderMatch = isEncoder == codecInfo.isEncoder();
            // When the encoder flag mismatches, this loop condition is false from the start, so
            // that codec's types are never examined.
            for (int j = 0; j < mimetypes.length && enCoderMatch; j++) {
                if (mimetypes[j].compareTo(mimeType) == 0) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimetypes[j]);
                    for (int k = 0; k < codecCapabilities.profileLevels.length; k++) {
                        if (codecCapabilities.profileLevels[k].profile == profile) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True if any codec of the requested direction lists the MIME type. Profiles and capabilities
     * are not consulted.
     */
    public static boolean checkFormatSupported(String mimetype, boolean isEncoder) {
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] mimetypes = codecInfo.getSupportedTypes();
            boolean enCoderMatch = isEncoder == codecInfo.isEncoder();
            if (enCoderMatch) {
                for (String mime : mimetypes) {
                    if (mime.equals(mimetype)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds one entry per codec and supported type pair. A MIME type shared by three codecs
     * therefore appears three times, and an encoder and a decoder for the same type give two
     * entries that differ only in the flag.
     */
    public static List<CodecType> getSupportedCodecTypes() {
        int codecCount = MediaCodecList.getCodecCount();
        // codecCount is only an initial capacity. A codec with several types adds more entries
        // than this, and the list grows as needed.
        List<CodecType> codecTypes = new ArrayList<>(codecCount);
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] mimetypes = codecInfo.getSupportedTypes();
            boolean enCoderMatch = codecInfo.isEncoder();
            for (int j = 0; j < mimetypes.length; j++) {
                CodecType codecType = new CodecType(mimetypes[j], enCoderMatch);
                codecTypes.add(codecType);
            }
        }
        return codecTypes;
    }

    /**
     * Collects the names of matching codecs in list order. It returns an empty list, never null,
     * when none match.
     */
    public static List<String> getSupportedCodecsbyMimeType(String mimetype, boolean isEncoder) {
        ArrayList<String> supportedCodecs = new ArrayList<>();
        // Before Lollipop only the static index-based listing exists. Newer versions enumerate the
        // REGULAR_CODECS list instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int codecCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < codecCount; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                boolean enCoderMatch = isEncoder == codecInfo.isEncoder();
                if (enCoderMatch) {
                    String[] mimetypes = codecInfo.getSupportedTypes();
                    for (String mime : mimetypes) {
                        if (mime.equals(mimetype)) {
                            supportedCodecs.add(codecInfo.getName());
                            // Stops after the first matching type so each codec name is added at
                            // most once.
                            break;
                        }
                    }
                }
            }
        } else {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {
                boolean enCoderMatch = isEncoder == codecInfo.isEncoder();
                if (enCoderMatch) {
                    String[] mimetypes = codecInfo.getSupportedTypes();
                    for (String mime : mimetypes) {
                        if (mime.equals(mimetype)) {
                            supportedCodecs.add(codecInfo.getName());
                            break;
                        }
                    }
                }
            }
        }
        return supportedCodecs;
    }
}
