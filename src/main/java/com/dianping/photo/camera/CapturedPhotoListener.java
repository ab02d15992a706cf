package com.dianping.photo.camera;

import android.graphics.Bitmap;

/**
 * 拍摄完毕后的回调接口 
 *
 */
public interface CapturedPhotoListener {
	
	/**
	 * 处理拍摄完毕的照片
	 * 
	 * @param bitmap 照片
	 * @param filePath 文件路径
	 */
	void onPhotoReady(Bitmap bitmap, String filePath);
}
