package com.dianping.share.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dianping.share.enums.ShareType;
import com.dianping.share.model.ShareHolder;

/**
 * Opens the share picker screen with what to share.
 */
public class ShareUtil {

    /**
     * Opens uri (the share screen) with the holder ("shareholder"), the share type, the array
     * resource of the share items to offer, the analytics category and action, and the caller's flag.
     */
    public static void gotoShareTo(Context context, Uri uri, ShareType type, ShareHolder holder, int itemsRes,
                                   String category, String action, int flag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("shareholder", holder);
        intent.putExtra("sharetype", type);
        intent.putExtra("items", itemsRes);
        intent.putExtra("category", category);
        intent.putExtra("action", action);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
