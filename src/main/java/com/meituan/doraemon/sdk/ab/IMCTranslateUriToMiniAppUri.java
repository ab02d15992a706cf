/*
 * Maps a Uri to a mini-app Uri, given the isMTHost flag.
 */
package com.meituan.doraemon.sdk.ab;

import android.net.Uri;

public interface IMCTranslateUriToMiniAppUri {
    Uri translateUriToMiniAppUri(Uri uri, boolean isMTHost);
}
