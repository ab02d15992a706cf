/*
 * Shows a swipeable, zoomable full-screen preview of images in a dialog. The arguments supply the
 * URLs ("image_list"), the starting page ("current_image_index") and the close mode
 * ("has_cancel_button"). With the cancel button, only that button closes the dialog; without it,
 * tapping any image closes it. The inner adapter reads the fragment's list and flag directly, so
 * both must be set before the adapter is attached.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPZoomImageView;
import com.dianping.parrot.kit.widget.ViewPagerFixed;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class PreviewImageFragment extends DialogFragment {

    private ViewPagerFixed mImageViewPager;

    private ArrayList<String> mImageList = new ArrayList<String>();
    private int mCurrentIndex = 0;
    private boolean hasCancelButton = false;

    static {
        b.a("a41dca569f059f01b3701cf6d23bd80b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.layout_image_preview), container, true);
        mImageViewPager = (ViewPagerFixed) view.findViewById(R.id.image_viewpager);
        // Arguments are required here, and "image_list" must be present because getCount reads its
        // size.
        hasCancelButton = getArguments().getBoolean("has_cancel_button");
        mImageList = getArguments().getStringArrayList("image_list");
        mCurrentIndex = getArguments().getInt("current_image_index");
        // ll_root holds the cancel button, so the whole container is hidden when there is no
        // cancel button.
        view.findViewById(R.id.ll_root).setVisibility(hasCancelButton ? View.VISIBLE : View.GONE);
        if (hasCancelButton) {
            view.findViewById(R.id.tv_cancel_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        mImageViewPager.setAdapter(new MyPagerAdpter(view.getContext()));
        mImageViewPager.setCurrentItem(mCurrentIndex, true);
        return view;
    }

    private void showPhotoView(String url, DPZoomImageView DPZoomImageView) {
        // A null or empty URL still creates a page, but it stays blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DPZoomImageView.setImage(url);
    }

    class MyPagerAdpter extends PagerAdapter {

        Context mContext;

        public MyPagerAdpter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the page view itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages that scroll out of range are
            // released.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imgUrl = mImageList.get(position);
            // A new zoom view is created for every instantiated page; nothing is reused between
            // positions.
            final DPZoomImageView imageView = new DPZoomImageView(mContext);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Image taps close the dialog only when there is no cancel button, so that
                    // each mode has exactly one way to close.
                    if (!hasCancelButton) {
                        dismiss();
                    }
                }
            });
            showPhotoView(imgUrl, imageView);
            container.addView(imageView);
            return imageView;
        }
    }

}
