package com.dianping.video.videofilter.transcoder.engine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mixes the background music (16-bit PCM in a file, the same format as the video's sound) into
 * the video's sound as it is encoded: added to it (ADDBGM), in its place (REPLACE), or neither,
 * leaving silence (CLEARAUDIO). The music starts over when it ends; without a music file there is
 * none to add.
 */
public class AudioMixer {

    public enum MixType {
        ADDBGM, REPLACE, CLEARAUDIO
    }

    private final String pcmPath;
    private final MixType mixType;
    private InputStream music;
    private boolean musicMissing;

    public AudioMixer(String pcmPath, MixType mixType) {
        this.pcmPath = pcmPath;
        this.mixType = mixType;
    }

    /** Mixes the first length bytes of data in place. */
    public void doMix(byte[] data, int length) {
        if (data == null) {
            return;
        }
        int count = Math.min(length, data.length) / 2;
        ByteBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        for (int i = 0; i < count; i++) {
            int at = i * 2;
            int mixed;
            switch (mixType) {
                case ADDBGM:
                    mixed = samples.getShort(at) + nextMusicSample();
                    break;
                case REPLACE:
                    mixed = nextMusicSample();
                    break;
                case CLEARAUDIO:
                default:
                    mixed = 0;
                    break;
            }
            samples.putShort(at, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed)));
        }
    }

    private int nextMusicSample() {
        byte[] two = new byte[2];
        if (!readMusic(two)) {
            return 0;
        }
        return ByteBuffer.wrap(two).order(ByteOrder.nativeOrder()).getShort();
    }

    private boolean readMusic(byte[] two) {
        for (int attempt = 0; attempt < 2 && !musicMissing; attempt++) {
            try {
                if (music == null) {
                    File file = pcmPath == null ? null : new File(pcmPath);
                    if (file == null || file.length() < 2) {
                        musicMissing = true;
                        return false;
                    }
                    music = new BufferedInputStream(new FileInputStream(file));
                }
                int read = music.read(two, 0, 2);
                if (read == 1) {
                    read += Math.max(0, music.read(two, 1, 1));
                }
                if (read == 2) {
                    return true;
                }
                release();
            } catch (IOException e) {
                release();
                musicMissing = true;
            }
        }
        return false;
    }

    public void release() {
        if (music != null) {
            try {
                music.close();
            } catch (IOException ignored) {
            }
            music = null;
        }
    }
}
