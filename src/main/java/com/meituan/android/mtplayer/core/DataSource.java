package com.meituan.android.mtplayer.core;

/** What a video view plays: the video's address, and whether it starts by itself once prepared. */
public class DataSource {
    private final String url;
    private final boolean autoPlay;

    public DataSource(String url, boolean autoPlay) {
        this.url = url;
        this.autoPlay = autoPlay;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
