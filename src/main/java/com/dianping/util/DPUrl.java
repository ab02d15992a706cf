package com.dianping.util;

import android.content.Intent;
import android.net.Uri;

/**
 * A page address of the app (dpmer://host?query) and the intent that opens it.
 */
public class DPUrl {

    private final String url;

    public DPUrl(String url) {
        this.url = url;
    }

    public Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Override
    public String toString() {
        return url;
    }
}
