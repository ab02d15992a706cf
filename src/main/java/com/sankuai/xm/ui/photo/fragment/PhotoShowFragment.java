/*
 * Displays one zoomable image, loading it from the local file when one exists and from a network
 * URL otherwise, and handles long press and tap. The PhotoInfo comes from the fragment arguments
 * on first creation and from the saved state after the fragment is recreated. onSaveInstanceState
 * writes it back under the same key. The view is inflated in onCreateView before onActivityCreated
 * loads the picture into it.
 */
package com.sankuai.xm.ui.photo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.listener.ListenerManager;
import com.sankuai.xm.ui.listener.photo.PhotoLongClickListener;
import com.sankuai.xm.ui.photo.bean.PhotoInfo;
import com.sankuai.xm.ui.view.photodrawee.MultiTouchImageView;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * {@link PhotoShowFragment 图片的展示界面}
 */
public class PhotoShowFragment extends Fragment {

    private MultiTouchImageView mPhotoView;
    private PhotoInfo mPhotoInfo;

    private boolean mIsGif = false;


    private void loadPicture() {
        String imgPath = mPhotoInfo.getLocalPath();
        File file = new File(imgPath);
        // With no local copy, GIFs and images without a normal URL load the original URL; all
        // others load the normal-size URL.
        if (!file.exists()) {
            String imageUrl = mPhotoInfo.getOriginalUrl();
            String url = imageUrl;
            if (mIsGif || TextUtils.isEmpty(mPhotoInfo.getNormalUrl())) {
                url = imageUrl;
            } else {
                url = mPhotoInfo.getNormalUrl();
            }
            ImageLoader.loadImage(getActivity(),url,R.drawable.xmui_img_default,R.drawable.xmui_img_no_exist,mPhotoView);
        } else {
            ImageLoader.loadImage(getActivity(),file,R.drawable.xmui_img_default,R.drawable.xmui_img_no_exist,mPhotoView);
        }

        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PhotoLongClickListener listener = ListenerManager.getInstance().getPhotoLongClickListener();
                if (listener != null) {
                    listener.onPhotoLongClick(getActivity(), mPhotoInfo);
                }

                // Returning true consumes the long press even when no listener is registered.
                return true;
            }
        });

        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap anywhere on the image closes the hosting activity.
                getActivity().finish();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mPhotoView exists when loadPicture uses it.
        loadPicture();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mPhotoInfo = getArguments().getParcelable("photo");
        } else {
            mPhotoInfo = savedInstanceState.getParcelable("photo");
        }

        if (mPhotoInfo != null) {
            // The format check ignores case, so "GIF" and "gif" both count, and an empty format
            // means not a GIF. If mPhotoInfo is null, mIsGif stays false.
            if (!TextUtils.isEmpty(mPhotoInfo.getFormat())
                    && TextUtils.equals(mPhotoInfo.getFormat().toLowerCase(), "gif")) {
                mIsGif = true;
            } else {
                mIsGif = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xmui_photo_view_layout, null);
        mPhotoView = (MultiTouchImageView)view.findViewById(R.id.photo_view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the arguments, so onCreate finds the photo in either bundle.
        outState.putParcelable("photo", mPhotoInfo);
        super.onSaveInstanceState(outState);
    }
}
