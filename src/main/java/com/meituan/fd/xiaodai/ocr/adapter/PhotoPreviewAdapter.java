/*
 * Supplies ViewPager pages for full-screen photo preview. Each page is a new zoomable PhotoView
 * loaded from a path at the container's measured size and added directly to the container.
 * destroyItem removes it again, and taps report the page index to an optional listener.
 */
package com.meituan.fd.xiaodai.ocr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.xdphotoview.PhotoView;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

import java.util.List;

/**
 * 图片预览适配器
 */
public class PhotoPreviewAdapter extends PagerAdapter {

    private Context context;

    private List<String> images;

    private OnPhotoClickListener listener;

    static {
        b.a("df5ea379400707e7918ae9a52eabf964");
    }

    public PhotoPreviewAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // images must not be null, since its size is read directly.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String path = images.get(position);

        PhotoView img = new PhotoView(context);
        // The container's measured width and height are passed as the target size. Before the
        // first layout pass these can be 0.
        ImageLoader2.loadImage(
                img,
                path,
                container.getMeasuredWidth(),
                container.getMeasuredHeight(),
                false);

        container.addView(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity and destroyItem can cast the key to View.
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnPhotoClickListener {
        void onClick(int position);
    }
}
