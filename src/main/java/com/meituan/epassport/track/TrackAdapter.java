/*
 * Declares the tracking hooks: view and click events keyed by page info, bid and cid, plus page
 * start and end keyed by page info and cid.
 */
package com.meituan.epassport.track;

import android.support.annotation.NonNull;

public interface TrackAdapter {

    void view(@NonNull String pageInfoKey, @NonNull String bid, @NonNull String cid);

    void click(@NonNull String pageInfoKey, @NonNull String bid, @NonNull String cid);

    void pageStart(@NonNull String pageInfoKey, @NonNull String cid);

    void pageEnd(@NonNull String pageInfoKey, @NonNull String cid);
}
