/*
 * Text span that draws an image inside a line, taken either from a drawable resource looked up by
 * name or from the network. Network spans first try a synchronous cache-only load. On a miss, the
 * image is downloaded once an update listener exists, and each download outcome sets statusCode
 * and calls the listener so the text can redraw. getSize reserves width by height above the
 * baseline, getDrawable picks the bitmap or a loading or error placeholder, and draw shifts it by
 * the descent and the chosen vertical alignment.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.meituan.android.paladin.b;

public class DPImageSpan extends DynamicDrawableSpan{

	// 图片
    public static final int TYPE_IMAGE = 0;
    // 网络图片
    public static final int TYPE_NETWORK = 1;
    
    //Empty Drawable
    public static final int TYPE_NULL = 2;
    
    private int type = TYPE_IMAGE;
    
    //drawable
    public static final String DEF_DRAWABLE_TYPE = "drawable";

    /**
     * statusCode is never assigned in the local-image constructor or on a network cache miss, so
     * such a span starts at 0, which is STATUS_LOADING.
     */
    private final int STATUS_LOADING = 0;
    private final int STATUS_SUCCESS = 1;
    private final int STATUS_ERROR = 2;
	//对齐方式
    public static final int ALIGN_BASELINE = 1;
    private final DPImageDownloader dpImageDownloader = DPImageDownloader.getInstance();
    
    private Context mContext;
    
    private String imageName;
    private String url;
    private int width;
    private int height;
    private int maxHeight;
    private int imageDescent;//图片的descent，绘制时用作纵向偏移
    private int verticalAligment;//图片在文字行的对齐方式
    
    private int statusCode;//图片加载过程中的状态码
    private Bitmap imageBitmap;
    private TextUpdateListener updateListener;
    
    private Drawable loadingDrawable;
    private Drawable errorDrawable;

    static {
        b.a("c34a86537cd22bdb14de55e8b17a75f6");
    }

    public DPImageSpan(Context context, String name, int w, int h, int maxHeight,int verticalAligment) {

        mContext = context;
        type = TYPE_IMAGE;
        imageName = name;
        width = w;
        height = h;
        this.maxHeight = maxHeight;
        this.verticalAligment = verticalAligment;
        initDescent();
        loadingDrawable = mContext.getResources().getDrawable(b.a(R.drawable.placeholder_loading));;
        errorDrawable = mContext.getResources().getDrawable(b.a(R.drawable.placeholder_error));;
    }

    public DPImageSpan(Context context, String url, int w, int h,int maxHeight,int verticalAligment,TextUpdateListener updateListener) {
        mContext = context;
        type = TYPE_NETWORK;
        this.url = url;
        width = w;
        height = h;
        this.maxHeight = maxHeight;
        this.verticalAligment = verticalAligment;
        this.updateListener = updateListener;
        initDescent();
        loadingDrawable = mContext.getResources().getDrawable(b.a(R.drawable.placeholder_loading));;
        errorDrawable = mContext.getResources().getDrawable(b.a(R.drawable.placeholder_error));;
        DPImageEnvironment.getInstance().ensureInit(context);
		NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(url);
		builder.setCacheType(DPImageView.CacheType.HALF_MONTH
				.getValidtime());
		builder.setContentType(0);
		builder.setCacheOnly(true);
		DownloadContent downloadContent = dpImageDownloader.loadImageSync(builder.build());
		// On a miss with no listener the span stays loading, and setUpdateListener starts the
		// download later; with a listener present the download starts now.
		if(this.updateListener != null && (downloadContent == null || !(downloadContent.getPayload() instanceof Bitmap))){
	        downloadImage();//缓存中没有图片
		}else if(downloadContent != null && downloadContent.getPayload() instanceof Bitmap){
			statusCode = STATUS_SUCCESS;
			imageBitmap = (Bitmap) downloadContent.getPayload();
		}
    }

	public void initDescent(){
		// Scales the image height by the descent-to-ascent ratio of one text line taken from
		// RichTextUtils, then truncates to int; draw adds the result to push the image below the
		// baseline by that much.
		imageDescent = (int) (height / RichTextUtils.oneTextAscent * RichTextUtils.oneTextDescent);
	}
	
	public void setUpdateListener(TextUpdateListener updateListener) {
		this.updateListener = updateListener;
    	// Only a network span that is still loading downloads here, and each such call with a
    	// non-null listener starts a new request.
    	if(type == TYPE_NETWORK  && statusCode == STATUS_LOADING && this.updateListener != null){
    		downloadImage();
    	}
	}
	
	private void downloadImage(){
		NetworkImageRequest request = new NetworkImageRequest.Builder(url)
		.build();
		dpImageDownloader.loadImage(request, new ImageDownloadListener() {

			@Override
			public void onDownloadStarted(BaseImageRequest baseImageRequest) {
			}

			@Override
			public void onDownloadSucceed(
					BaseImageRequest baseImageRequest,
					DownloadContent downloadContent) {
				// A success whose payload is not a Bitmap is treated as an error.
				if (downloadContent != null && downloadContent.getPayload() instanceof Bitmap) {
					statusCode = STATUS_SUCCESS;
					imageBitmap = (Bitmap) downloadContent.getPayload();
				}else{
					statusCode = STATUS_ERROR;
				}
				update(updateListener);
			}

			@Override
			public void onDownloadProgress(
					BaseImageRequest baseImageRequest, int progress,
					int total) {
			}

			@Override
			public void onDownloadFailed(
					BaseImageRequest baseImageRequest,
					DownloadContent downloadContent) {
				statusCode = STATUS_ERROR;
				update(updateListener);
			}

			@Override
			public void onDownloadCanceled(
					BaseImageRequest baseImageRequest) {
				// A cancelled download also ends with the error placeholder.
				statusCode = STATUS_ERROR;
				update(updateListener);
			}

		});
	}
	
	private void update(TextUpdateListener updateListener){
		if(updateListener != null){
			updateListener.update();
		}
	}

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Reports the line as height above the baseline and nothing below it, and returns
            // width as the horizontal advance.
            fm.ascent = -height;
            fm.top = fm.ascent;
            fm.bottom = 0;
            fm.descent = 0;
        }

        return width;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        if(type == TYPE_NETWORK){
            if(statusCode == STATUS_SUCCESS){
                // A new BitmapDrawable is made on every call, so its bounds are set fresh below.
                drawable = new BitmapDrawable(mContext.getResources(),imageBitmap);
            }else if(statusCode == STATUS_LOADING){
            	drawable = loadingDrawable;
            }
            else{//加载有错误
            	drawable = errorDrawable;
            }
        }else{
            try {
            	// getIdentifier returns 0 when no drawable of that name exists in the app package,
            	// and getDrawable then throws Resources.NotFoundException, which lands in the
            	// catch.
            	drawable = mContext.getResources().getDrawable(mContext.getResources()
                        .getIdentifier(imageName, DEF_DRAWABLE_TYPE, mContext.getPackageName()));
            } catch (Exception e) {
            	drawable = errorDrawable;
                Log.e("sms", "Unable to find resource: " + imageName);
            }
        }
    	if(drawable != null){
    		// Placeholders get the same width and height bounds as the image, so every state
    		// occupies the same box.
    		drawable.setBounds(0, 0, width, height);
    	}else{
    		 drawable = errorDrawable;
    	}
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
            int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

		// The bottom of the drawable bounds is height, so this puts the image bottom on the
		// baseline y before the descent shift.
		int transY = y - b.getBounds().bottom;
		float offSet = 0;
		transY += imageDescent;
		// A maxHeight of 0 skips alignment. Example: y 100, height 25, descent 5 and maxHeight 40
		// give 80; value 1 subtracts ceil(15/2)=8, giving 72, value 2 subtracts 15, giving 65, and
		// any other value keeps 80.
		if (this.maxHeight != 0) {
			if (this.verticalAligment == 1) {//居中对齐
				offSet = (float) maxHeight - height;
				transY = transY - (int) Math.ceil(offSet / 2.0f);
			} else if (this.verticalAligment == 2) {//底部对齐
				offSet = (float) (maxHeight - height);
				transY = transY - (int) offSet;
			}
		}
		
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
