/*
 * Shows one photo thumbnail in a frame and lets the user turn it. onFinishInflate binds the thumb
 * child. setPhoto either hands a remote URL and its direction to the thumb, or decodes a local
 * file into mBitmap, rotates it and gives it to the thumb. onRotateRight turns mBitmap on a worker
 * thread and then shows the result on the UI thread. A null mBitmap means the image came from the
 * network, so rotation starts from the thumb's own bitmap.
 */
package com.dianping.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.photo.ShopImageData;
import com.dianping.utils.ImageUtils;

public class UploadPhotoInfoItem extends FrameLayout {

	NetworkImageBitmapView thumb;

	public UploadPhotoInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UploadPhotoInfoItem(Context context) {
		super(context);
	}

	public UploadPhotoInfoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// thumb stays null until inflation finishes, so setPhoto and onRotateRight need an
		// inflated layout that contains R.id.upload_photo.
		thumb = (NetworkImageBitmapView) findViewById(R.id.upload_photo);
	}
	
	Bitmap mBitmap;
	public void onRotateRight() {
		final ProgressDialog dialog = new ProgressDialog(getContext());
		dialog.setMessage("正在处理，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Locking on the view makes two quick rotate taps run one after the other, so the
				// second turn starts from the first one's result.
				synchronized (UploadPhotoInfoItem.this) {
					if(mBitmap == null)
						mBitmap = thumb.bitmap;
					mBitmap = ImageUtils.rotateImg(mBitmap, 90);
				}
				((Activity)(getContext())).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The bitmap may be null or recycled by this point, and the dialog is
						// dismissed in either case.
						if (mBitmap != null && !mBitmap.isRecycled())
							thumb.setImageBitmap(mBitmap);
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	public void setPhoto(ShopImageData photo) {
		String url = photo.oriPath;
		thumb.isPhoto = true;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// Cleared so that a later rotation takes whatever bitmap the thumb has loaded for the
			// URL.
			mBitmap = null;
			thumb.setImage(photo.oriPath, photo.direction);
		} else {
			mBitmap = ImageUtils.decodeShowImage(getContext(), photo.oriPath);
			if (photo.direction != 0)
				mBitmap = ImageUtils.rotateImg(mBitmap, photo.direction);
			thumb.setLocalBitmap(mBitmap);
		}
	}

}
