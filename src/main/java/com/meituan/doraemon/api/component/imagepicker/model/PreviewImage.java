package com.meituan.doraemon.api.component.imagepicker.model;

import android.net.Uri;

import java.util.List;

/**
 * What the preview screen shows: the images, the one to start at, and the event bits that say
 * whether the user may select among them.
 */
public class PreviewImage {
    private final int event;
    private final int index;
    private final List<Uri> previewSource;

    public PreviewImage(int event, int index, List<Uri> previewSource) {
        this.event = event;
        this.index = index;
        this.previewSource = previewSource;
    }

    public int getEvent() {
        return event;
    }

    public int getIndex() {
        return index;
    }

    public List<Uri> getPreviewSource() {
        return previewSource;
    }
}
