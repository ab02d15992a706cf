/*
 * Image view that sets its own layout width and height from a source image's size, either capping
 * the longer side while keeping the aspect ratio, or fixing the height and deriving the width.
 * Both methods change the existing layout params, so the view must already have params, for
 * example from being added to a parent.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.meituan.android.paladin.b;

public class RatioImageView extends AppCompatImageView {
    static {
        b.a("a46cc332613cb72d6ebd00d50059be4b");
    }

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置 图片显示的长和宽
     * 按图片的比例缩放
     *
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     */
    public void setSize(float imageWidth, float imageHeight) {
        // A zero or negative dimension returns early and leaves the current params unchanged.
        if (imageWidth <= 0 || imageHeight <= 0)
            return;
        // 长边上限为150dp。
        int maxLength = 150;
        // 尺寸的大小
        int len = (int) Math.max(imageWidth, imageHeight);
        // The longer side is only capped, never scaled up. If dip2px(150) gives 450, a 400x200
        // image stays 400x200, and a 1000x500 image becomes 450x225.
        len = Math.min(len, BellEmotionKit.dip2px(maxLength));
        float resetWidth = 0;
        float resetHeight = 0;
        // Square images take the else branch, so both sides become len.
        if (imageHeight > imageWidth) {
            resetHeight = len;
            resetWidth = resetHeight * imageWidth / imageHeight;
        } else {
            resetWidth = len;
            resetHeight = resetWidth * imageHeight / imageWidth;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) resetHeight;
        params.width = (int) resetWidth;
        setLayoutParams(params);
    }

    /**
     * 设置图片显示的长和宽
     * 高度固定为 height，宽度按图片比例计算
     *
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @param height      显示高度
     */
    public void setSize(int imageWidth, int imageHeight, int height) {
        int ph, pw;

        // Integer division truncates. With height 100 and a 333x200 image, the width is 33300 /
        // 200 = 166. A non-positive image size falls back to a height x height square.
        if (imageWidth > 0 && imageHeight > 0) {
            ph = height;
            pw = ph * imageWidth / imageHeight;
        } else {
            pw = height;
            ph = pw;
        }


        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ph;
        params.width = pw;
        setLayoutParams(params);
    }
}
