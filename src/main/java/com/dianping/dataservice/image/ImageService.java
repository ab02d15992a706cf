package com.dianping.dataservice.image;

import com.dianping.dataservice.RequestService;
import com.dianping.dataservice.impl.BasicResponse;
import com.dianping.dataservice.image.impl.ImageRequest;

/**
 * The app's "image" service: fetches a picture by url; the response's result is the Bitmap.
 */
public interface ImageService extends RequestService<ImageRequest, BasicResponse> {
}
