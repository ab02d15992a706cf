package com.meituan.android.screenshot.listener;

import com.meituan.android.screenshot.model.ScreenShotItemModel;

/**
 * Told when an item of the screenshot window is tapped: the item, the screenshot's local image
 * and the item's position.
 */
public interface ScreenShotItemClickListener {
    void onItemClick(ScreenShotItemModel item, String localImageUri, int position);
}
