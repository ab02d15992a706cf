/*
 * Builds a one-shot analysis of a video file. The constructor takes the path; setVideoInfos
 * optionally supplies a map that receives track descriptions and a per-sample frame string;
 * outputH264Data optionally opens a file to receive raw samples from the selected track.
 * analyzeVideo walks the file once with MediaExtractor, and it always closes and clears the output
 * stream afterwards, so outputH264Data must be called again before each run that should write
 * samples.
 */
package com.dianping.video.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.meituan.android.paladin.b;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class VideoAnalyzeFactory {
    private AnalyzeAction mAction;
    private FileOutputStream mFileOutputStream;

    static {
        b.a("d478698d4983d877a193c43f875cdb8b");
    }

    public VideoAnalyzeFactory(String videoPath) {
        mAction = new AnalyzeAction();
        mAction.originVideoPath = videoPath;
    }

    public VideoAnalyzeFactory setVideoInfos(HashMap<String, String> videoInfos) {
        mAction.videoInfos = videoInfos;
        return this;
    }

    public VideoAnalyzeFactory outputH264Data(String h264Path) {
        mAction.outputH264Data = true;
        mAction.h264DataPath = h264Path;
        try {
            // The file is created or truncated here. If opening fails, the flag stays set but the
            // stream is null, and analysis then skips writing samples.
            mFileOutputStream = new FileOutputStream(h264Path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean analyzeVideo() {
        // Track 0 is read unless a video track is found. The search only records track infos when
        // videoInfos has been set.
        int videoTrack = 0;
        // step 1 create mediaExtractor
        MediaExtractor mediaExtractor = new MediaExtractor();
        // step 2 setDataSource
        try {
            mediaExtractor.setDataSource(mAction.originVideoPath);
            // step 3 trackCount
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    // If there are several video tracks, the last one found is the one read.
                    videoTrack = i;
                }
                if (mAction.videoInfos != null) {
                    if (mime.startsWith("video/")) {
                        // A later track of the same kind overwrites an earlier one under the same
                        // key.
                        mAction.videoInfos.put("videoTrackInfo",format.toString());
                    } else if (mime.startsWith("audio/")) {
                        mAction.videoInfos.put("audioTrackInfo",format.toString());
                    }
                }
            }
            mediaExtractor.selectTrack(videoTrack);
            // step 4 read video data
            ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
            StringBuilder builder = new StringBuilder();
            while (true) {
                // Returns -1 once no samples are left, which ends the loop.
                int size = mediaExtractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (mAction.outputH264Data && mFileOutputStream != null) {
                    // readSampleData fills the buffer from offset 0, so the first size bytes of
                    // the array are the current sample.
                    byte[] h264Data = buffer.array();
                    mFileOutputStream.write(h264Data, 0, size);
                }
                // One character is recorded per sample: "K" when the sync flag is set, "B"
                // otherwise, giving a string such as "KBBBK".
                boolean isKFrame = (mediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                if (isKFrame) {
                    builder.append("K");
                } else {
                    builder.append("B");
                }
                mediaExtractor.advance();
            }
            if (mAction.videoInfos != null) {
                mAction.videoInfos.put("videoFrameInfos", builder.toString());
            }
            // Returns true, but the finally block still runs first to release the extractor and
            // close the stream.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mFileOutputStream = null;
            }
        }
        // Reached only after an IOException has been caught.
        return false;
    }

    /**
     * Configuration gathered by the builder methods and read by analyzeVideo.
     */
    public class AnalyzeAction {
        private boolean outputH264Data;
        private String originVideoPath;
        private String h264DataPath;
        private HashMap<String, String> videoInfos;
    }
}
