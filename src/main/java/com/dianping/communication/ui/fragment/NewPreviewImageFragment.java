/*
 * Displays a full-screen, swipeable preview of images passed as paths in the arguments, starting
 * at a chosen index. The inner pager adapter reads the fragment's image list and builds one page
 * per path, each with a zoomable image view and a rotate control. The rotate control carries its
 * image view as its tag, so the shared onRotateRight handler can find it. Rotation runs on a
 * background thread and posts the result back to the UI thread while a progress dialog is showing.
 * When the cancel bar is shown, tapping an image no longer closes the preview.
 */
package com.dianping.communication.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.utils.BitmapUtils;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPZoomImageView;
import com.dianping.parrot.kit.widget.ViewPagerFixed;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class NewPreviewImageFragment extends DialogFragment {

    static {
        b.a("de7c5fce84ad6f871f7292aad2abc72c");
    }

    private ViewPagerFixed mImageViewPager;
    /**
     * Replaced in onCreateView by the "image_list" argument; the adapter reads this field directly
     * for its count and paths.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    private int mCurrentIndex = 0;
    private boolean hasCancelButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(b.a(R.layout.layout_image_preview), container, true);
        mImageViewPager = (ViewPagerFixed) rootView.findViewById(R.id.image_viewpager);
        // All three arguments are read without a null check, so arguments must be set before the
        // fragment is shown.
        hasCancelButton = getArguments().getBoolean("has_cancel_button");
        mImageList = getArguments().getStringArrayList("image_list");
        mCurrentIndex = getArguments().getInt("current_image_index");

        rootView.findViewById(R.id.ll_root).setVisibility(hasCancelButton ? View.VISIBLE : View.GONE);
        if (hasCancelButton) {
            rootView.findViewById(R.id.tv_cancel_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        mImageViewPager.setAdapter(new PreviewPagerAdapter(rootView.getContext()));
        // Opens at the index passed as "current_image_index", animating the move.
        mImageViewPager.setCurrentItem(mCurrentIndex, true);
        return rootView;
    }

    public void onRotateRight(View v) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // The message reads "Processing, please wait..." and stays up while the rotation runs.
        progressDialog.setMessage("正在处理，请稍候...");
        Object tag = v.getTag();
        // instantiateItem stores the page's image view as this tag; a missing or different tag
        // makes the tap do nothing, and no dialog appears.
        if (tag != null && tag instanceof DPZoomImageView) {
            final DPZoomImageView imageView = (DPZoomImageView) tag;
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Rotates the current bitmap by 90 degrees off the UI thread; the cast
                    // requires the drawable to be a BitmapDrawable.
                    final Bitmap bitmap = BitmapUtils.rotateBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(), 90);
                    Activity activity = getActivity();
                    // No UI update happens if the fragment has no activity by the time the
                    // rotation finishes.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only a non-null, non-recycled bitmap is applied, but the
                                // progress dialog is dismissed either way.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    imageView.setImageBitmap(bitmap);
                                }
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void showPhotoView(String imagePath, DPZoomImageView cropImage) {
        // A null or empty path leaves the page's image view blank.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        cropImage.setImage(imagePath);
    }

    /**
     * Creates a fresh page for each position and removes it on destroy; the page view is its own
     * key, which matches isViewFromObject.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String imagePath = mImageList.get(position);
            View contentView = LayoutInflater.from(context).inflate(b.a(R.layout.pager_preview_image), null);
            DPZoomImageView cropImage = (DPZoomImageView) contentView.findViewById(R.id.crop_image);
            cropImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the cancel bar is shown, an image tap does nothing, so closing goes
                    // through the cancel button.
                    if (!hasCancelButton) {
                        dismiss();
                    }
                }
            });
            View rotateView = contentView.findViewById(R.id.rotate);
            // Tagging the rotate view with its own image view lets the shared onRotateRight
            // handler rotate the correct page.
            rotateView.setTag(cropImage);
            rotateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRotateRight(v);
                }
            });
            showPhotoView(imagePath, cropImage);
            container.addView(contentView);
            return contentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
