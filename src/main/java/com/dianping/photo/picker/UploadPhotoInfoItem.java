/*
 * Shows one photo in a zoomable image view found after inflation, and keeps the shown bitmap in a
 * field so it can be rotated. setPhoto loads a web image through the image loader or decodes a
 * local file, then rotates it by the photo's stored degree. rotatePhoto turns the current bitmap a
 * further 90 degrees on a worker thread behind a progress dialog, then posts the result back to
 * the UI thread. onFinishInflate must run before either method, since both use photoView.
 */
package com.dianping.photo.picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.base.util.BitmapUtils;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPZoomImageView;
import com.dianping.photo.ShopImageData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UploadPhotoInfoItem extends FrameLayout {

    DPZoomImageView photoView;

    /**
     * When null, rotatePhoto reads the bitmap from photoView's drawable; setPhoto resets it to
     * null for web images, so a later rotation starts from what is displayed.
     */
    Bitmap bitmap;

    static {
        com.meituan.android.paladin.b.a("099f529459aed456ce7101330296c10d");
    }

    public UploadPhotoInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadPhotoInfoItem(Context context) {
        super(context);
    }

    public UploadPhotoInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoView = (DPZoomImageView)this.findViewById(R.id.upload_photo);
    }

    public void rotatePhoto(){
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("正在处理，请稍候...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the item serializes overlapping rotations, so two quick calls each
                // add 90 degrees in turn instead of both reading the same bitmap.
                synchronized (UploadPhotoInfoItem.this) {
                    if(bitmap == null){
                        bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
                    }
                    bitmap = BitmapUtils.rotateBitmap(bitmap,90);
                }
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or recycled bitmap is not shown, but the dialog is dismissed
                        // either way.
                        if(bitmap!=null && !bitmap.isRecycled()){
                            photoView.setImageBitmap(bitmap);
                        }
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }



    public void setPhoto(ShopImageData data){
        // A picture picked from the album has no url yet, only its file (oriPath).
        String url = data.url != null ? data.url : data.oriPath;
        // Copied to a final local so the asynchronous listener can use it; url or oriPath must be
        // non-null, since url is dereferenced just below.
        final int degree = data.rotateDegree;
        // Only these two prefixes go to the image loader; anything else, including other URI
        // schemes, is decoded as a local path.
        if(url.startsWith("http://") || url.startsWith("https://")){
            bitmap = null;
            ImageLoader.getInstance().displayImage(url,photoView,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                    // With a non-zero stored degree, replaces the loaded image with a rotated copy
                    // and keeps that copy for later rotations; otherwise bitmap stays null.
                    if(degree!=0 && loadedImage!=null){
                        bitmap = BitmapUtils.rotateBitmap(loadedImage,degree);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }else{
            bitmap = BitmapUtils.decodeBitmap(getContext(),url);
            photoView.setImageBitmap(bitmap);
        }
        if(data.rotateDegree!=0 && !url.startsWith("http://") && !url.startsWith("https://")){
            // For a local file the bitmap is read back from the view; web photos are rotated once
            // loaded. The view must hold a BitmapDrawable at this point.
            bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
            bitmap = BitmapUtils.rotateBitmap(bitmap,data.rotateDegree);
            photoView.setImageBitmap(bitmap);
        }
    }
}
