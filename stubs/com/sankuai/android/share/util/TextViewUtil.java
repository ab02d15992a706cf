package com.sankuai.android.share.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's share SDK (absent here): the intent that opens a share page URL.
 */
public final class TextViewUtil {
    private TextViewUtil() {
    }

    public static Intent buildIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
