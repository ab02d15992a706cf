/*
 * Shows a GIF that is fetched through DPImageDownloader, decoded by GifDecoder and played on a
 * worker thread that posts each frame to the main thread. An optional separate first-frame picture
 * is loaded alongside and stands in while the GIF is pending. The Strategy decides whether setUrl
 * starts the download at once or leaves it for a click, and whether a decoded GIF plays at once or
 * waits for a click. Every transition goes through setLoadState, which sets what a click does and
 * which overlay drawOverlay paints: a download hint, a progress arc or a play hint. The main path
 * is setUrl, then requireGif, then the download callbacks, then setGifData and startAnimation;
 * clear and onDetachedFromWindow stop the worker and drop the requests.
 */
package com.dianping.imagemanager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.imagemanager.gif.GifDecoder;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.util.Log;
import com.jla.imagemanager.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DPGifImageView extends DPBaseImageView {
	
    /**
     * Each constant pairs when the download starts (on setUrl, on click, or on setUrl only over
     * Wi-Fi) with whether playback starts by itself or on a click. The constructor picks a
     * constant by its position from the stratege attribute, so the declaration order matters.
     */
    public static enum Strategy{
        DOWNLOAD_IMEDIATELY_AND_AUTOPLAY(0),
        DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY(1),
        DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK(2),
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY(3),
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK(4);
        int flag;
        
        private Strategy(int val){
            flag = val;
        }
    }
    
    public static enum CacheType{
        DAILY(24 * 3600 * 1000),
        /**
         * Casting 1000 to long makes the last multiply a long one; for PERMANENT, 365 days is
         * 31,536,000,000 ms, which is past the int range.
         */
        HALF_MONTH(15 * 24 * 3600 * (long)1000),
        PERMANENT(365 * 24 * 3600 * (long)1000);
        
        private CacheType(long validtime){
            this.validtime = validtime;
        }
        private long validtime;
        
        public long getValidtime(){
            return validtime;
        }
    }

    /**
     * Values of clickFlag, which onClick switches on; setLoadState and setOnClickListener are the
     * places that change it.
     */
    private static final int CLICK_NONE = 0;
    private static final int CLICK_TO_DOWNLOAD = 1;
    private static final int CLICK_TO_PLAY = 2;
    private static final int CLICK_TO_CUSTOM_LISTENER = 3;
    private static final String TAG = "DPGifImageView";
    /**
     * Bound to the main looper so the worker thread can hand frames and cleanup back to the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifDecoder gifDecoder;
    /**
     * Written by the worker thread and read by updateResults on the main thread.
     */
    private Bitmap tmpBitmap;
    private OnFrameAvailable frameCallback = null;
    /**
     * -1 or any value of zero or less means each frame's own GIF delay is used.
     */
    private long framesDisplayDuration = -1;
    private OnAnimationStop animationStopCallback = null;
    /**
     * Volatile because the worker compares itself against this field; nulling it or replacing it
     * makes an older worker leave its loop.
     */
    private volatile Thread animationThread;
    /**
     * Set by clear and reset by cleanupRunnable; a worker that starts while it is true does no
     * decoding and only posts the cleanup.
     */
    private boolean shouldClear;
    private OnClickListener customClickListener = null;
    private Strategy strategy = Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY;
    /**
     * True when a separate first-frame picture was given; the loading and failed placeholders, and
     * the GIF's first frame in click-to-play mode, are then skipped so that picture stays visible.
     */
    private boolean hasFirstFrame = false;
    
    /**
     * True while a delayed start or a delayed WAIT_FOR_ANIMATION is pending; drawOverlay keeps the
     * progress arc on screen during that time.
     */
    private boolean delayFlag = false;
    private NetworkInfoHelper networkInfo;
    private BaseImageRequest gifRequest;
    private String gifUrl = null;
    private BaseImageRequest picRequest;
    protected DPImageDownloader.LoadImageTask loadGifTask;//加载gif的task
    protected DPImageDownloader.LoadImageTask loadPicTask;//加载占位图的task
    private String picUrl = null;
    private int clickFlag = CLICK_NONE;
    private int progress = 0;
    /**
     * Sweep of the progress arc in degrees, driven by progressAnimator.
     */
    private float currentAngle = 0f;
    
    
    /**
     * Static, so the two progress bitmaps are decoded by the first instance and shared by all
     * later ones.
     */
    private static Bitmap lower = null;
    private static Bitmap upper = null;
    /**
     * Set to 300 by setProgress so that the last progress animation can be seen before the GIF is
     * shown; reset to 0 by requirePic and once a delayed action has been scheduled.
     */
    private int displayDelayMills = 0;
    private Bitmap overlay;
    private Paint foregroundPaint;
    private PorterDuffXfermode modeSrcIn;
    private PorterDuffXfermode modeSrcOver;
    private Rect mSrcRectUpper;
    private Rect mSrcRectLower;
    private RectF mDstRectLower;
    private RectF mDstRectUpper;
    private ValueAnimator progressAnimator;

    /**
     * Worker loop. It plays every frame, then starts over with the first one, and keeps going
     * until pause, stop or clear makes isCurrentWorker false.
     */
    private Runnable anmationTask = new Runnable(){

        @Override
		public void run() {
            if(!shouldClear){
                // The frame count is read once per run, because the decoder does not change while
                // this worker holds it.
                int n = gifDecoder.getFrameCount();
                do{
                    for (int i = 0; i < n && isCurrentWorker();i++) {
                        // The decoder is moved forward before the frame is read, so getNextFrame
                        // returns the frame at the new index.
                        gifDecoder.advance();
                        long before = 0, frameDecodeTime = 0;
                        try {
                            before = System.nanoTime();
                            tmpBitmap = gifDecoder.getNextFrame();
                            // Decode time in ms is taken off the frame delay, for example a 100 ms
                            // delay with a 30 ms decode gives a 70 ms sleep.
                            frameDecodeTime = (System.nanoTime() - before) / 1000000;
                            if (frameCallback != null){
                                tmpBitmap = frameCallback.onFrameAvailable(tmpBitmap);
                            }         
                            // Checked again after the slow decode so that a worker that was paused
                            // in the meantime does not post a frame over the current one.
                            if(isCurrentWorker())
                                handler.post(updateResults);
                            else
                                break;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // A frame that fails to decode is skipped; the loop still waits its
                            // delay and moves on to the next frame.
                            Log.w(TAG, e.toString());
                        } catch (IllegalArgumentException ex){
                            Log.w(TAG, ex.toString());
                        }
                        if(isCurrentWorker()){
                            try {
                                int delay = gifDecoder.getNextDelay();
                                delay -= frameDecodeTime;
                                if(delay > 0){
                                    // The override replaces the delay only when the decode left
                                    // time to spare; if decoding took longer than the GIF delay,
                                    // there is no sleep even with an override.
                                    Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : delay);
                                }
                            } catch (Exception e) {
                            }
                        }else{
                            break;
                        }
                    }
                }while(isCurrentWorker());
                // Runs on the worker thread, after the loop ends.
                if (animationStopCallback != null)
                    animationStopCallback.onAnimationStop();

            }else{
                // shouldClear
                handler.post(cleanupRunnable);
            }
        }
    };
    
    /**
     * Runs on the main thread. Recycled or null frames are skipped, since setting them on the view
     * could fail or show nothing.
     */
    private final Runnable updateResults = new Runnable(){

        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()){
                setImageBitmap(tmpBitmap);
            }
        }};
        
    /**
     * Posted to the main thread by clear, and by a worker that finds shouldClear set. Resetting
     * shouldClear lets a later GIF start again.
     */
    private final Runnable cleanupRunnable = new Runnable(){

        @Override
        public void run() {
            tmpBitmap = null;
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }};

    public DPGifImageView(Context context) {
        this(context, null);
    }


    /**
     * With no stratege attribute, index 1 gives DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY.
     */
    public DPGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.DPGifImageView);
        int defaultStrategy = tArray.getInt(R.styleable.DPGifImageView_stratege, 1);
        setStrategy(Strategy.values()[defaultStrategy]);
        tArray.recycle();
        initPaint();
        networkInfo = new NetworkInfoHelper(getContext());
        // The view registers itself via super, because its own setOnClickListener only stores the
        // caller's listener for onClick to call.
        super.setOnClickListener(this);
    }
    
    /**
     * inScaled false decodes at pixel size with no density scaling, so drawProgressBar's own scale
     * alone sets the drawn size.
     */
    private void initPaint() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        if (lower == null) {
            lower = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.gif_loading_progress_background, options);
        }
        if (upper == null) {
            upper = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.gif_loading_progress_bar, options);
        }
        modeSrcIn = new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN);
        modeSrcOver = new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OVER);
        foregroundPaint = new Paint();
        foregroundPaint.setXfermode(modeSrcIn);
        foregroundPaint.setAntiAlias(true);
        mSrcRectUpper = new Rect(0, 0, upper.getWidth(), upper.getHeight());
        mSrcRectLower = new Rect(0, 0, lower.getWidth(), lower.getHeight());
        mDstRectLower = new RectF();
        mDstRectUpper = new RectF();
    }

    /**
     * The caller's listener only runs while clickFlag is CLICK_TO_CUSTOM_LISTENER; entering
     * WAIT_FOR_DOWNLOAD or WAIT_FOR_ANIMATION replaces that value, and clicks in those states go
     * to download or play instead.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickFlag = CLICK_TO_CUSTOM_LISTENER;
        customClickListener = l;
    }


    @Override
    public void onClick(View v) {
        // Each one-shot action sets the flag to CLICK_NONE before acting, so a second quick click
        // does not request or resume twice.
        switch(clickFlag){
        case CLICK_TO_DOWNLOAD:
            clickFlag = CLICK_NONE;
            requireGif();
            break;
        case CLICK_TO_PLAY:
            clickFlag = CLICK_NONE;
            resumeAnimation();
            break;
        case CLICK_TO_CUSTOM_LISTENER:
            if (customClickListener != null)
                customClickListener.onClick(v);
            break;
        default:
            break;
        }
    }
    
    public void setUrl(String url){
        setUrl(url, null);
    }

    /**
     *设置Gif图像链接,包括本地链接
     * @param url
     */
    public void setUrl(String url, String firstFrameUrl){
        // An empty string is handled as null.
        if(url != null && url.length() == 0)
            url = null;
        if(url == null && gifUrl == null)
            return;// 如果当前 url 为空，新 url 为空, 可以不用继续设定了
        if (url != null && url.equals(gifUrl))
            return;// 如果设置的url没有变化,就不用设定了 
        // Any running animation and decoder are dropped before the new URL's state is set up.
        clear();
        setLoadState(LoadState.IDLE);
        picUrl = firstFrameUrl;
        gifUrl = url;
        // When a first-frame URL is given, it is requested at once, whatever the strategy.
        hasFirstFrame = (firstFrameUrl != null);
        if(hasFirstFrame)
            requirePic();
        if(isDownloadImediately())
            requireGif();
        else
            setLoadState(LoadState.WAIT_FOR_DOWNLOAD);   
    }
    

    /**
     * isNetworkImageUrl picks a network request cached for HALF_MONTH, or a local file request.
     */
    private void requirePic(){
        if(isNetworkImageUrl(picUrl)){
            NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(picUrl);
            builder.setCacheType(CacheType.HALF_MONTH.getValidtime());
            builder.setContentType(DownloadContent.TYPE_IMAGE);
            picRequest = builder.build();
        }else{
            LocalImageRequest.Builder builder = new LocalImageRequest.Builder(picUrl);
            picRequest = builder.build();
        }
        displayDelayMills = 0;
        loadPicTask = new DPImageDownloader.LoadImageTask(picRequest, getImageDownloadListener());
        DPImageDownloader.getInstance().loadImage(loadPicTask);
    }

    private void requireGif() {
        // Only IDLE or WAIT_FOR_DOWNLOAD may start a request, so a click during REQUESTING or
        // after a result is ignored.
        if(loadState != LoadState.IDLE && loadState != LoadState.WAIT_FOR_DOWNLOAD)
            return;
        if (gifUrl == null) {
            setLoadState(LoadState.EMPTY);
        }else{
            if(isNetworkImageUrl(gifUrl)){
                NetworkImageRequest.Builder builer = new NetworkImageRequest.Builder(gifUrl);
                builer.setCacheType(CacheType.HALF_MONTH.getValidtime());
                builer.setContentType(DownloadContent.TYPE_GIF);
                builer.setImageModule("gif-test");
                gifRequest = builer.build();
            }else{
                LocalImageRequest.Builder builder = new LocalImageRequest.Builder(gifUrl);
                builder.setContentType(DownloadContent.TYPE_GIF);
                gifRequest = builder.build();
            }
            setLoadState(LoadState.REQUESTING);
            loadGifTask = new DPImageDownloader.LoadImageTask(gifRequest, getImageDownloadListener());
            DPImageDownloader.getInstance().loadImage(loadGifTask);
        }       
    }
    
    //如果gif在请求过程中被取消(view detached),需调用该方法去取消请求,停止播放
    private boolean discard(){
        Log.d(TAG, "discard url=" + gifUrl);
        if (gifUrl != null && (loadState == LoadState.LOADING || loadState == LoadState.REQUESTING)) {
            Log.d(TAG, "discard loading, url=" + gifUrl);
            clearAnimation();
            DPImageDownloader.getInstance().discard(loadGifTask);
            setLoadState(LoadState.IDLE);
            loadGifTask = null;
            }

        if (picUrl != null)
            DPImageDownloader.getInstance().discard(loadPicTask);
        return true;
        }

    private void clear(){
        // shouldClear is raised before the worker is stopped, so a worker that has only just
        // started posts the cleanup instead of playing.
        shouldClear =  true;
        stopAnimation();
        handler.post(cleanupRunnable);

    };

    
    /**
     * If the decoder runs out of memory it is left null, and onDownloadSucceed reads that as a
     * failed load.
     */
    private void setGifData(byte[] gif) {
        gifDecoder = new GifDecoder();
        try{
            gifDecoder.read(gif);
        }catch(OutOfMemoryError e){
            gifDecoder = null;
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Copies the decoder's whole buffer: clear() resets position to 0 and limit to capacity before
     * the read. Returns null when nothing has been decoded.
     */
    public synchronized byte[] getGifData(){
        if (gifDecoder != null){
            ByteBuffer gif = gifDecoder.getData();
            if (gif != null){
                byte[] b = new byte[gif.capacity()];
                ((Buffer) gif).clear();
                gif.get(b, 0, b.length);
                return b;
               }
        }
            return null;
    }
    
    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }


    /**
     * Override the delay interval of frames (in milliseconds), if the value less or equal than
     * zero, the original value is used.
     * @param framesDisplayDuration the delay interval of frames, in millisecond
     */
    public void setFramesDisplayDuration(long framesDisplayDuration) {
        this.framesDisplayDuration = framesDisplayDuration;
    }

    /**
     * Plays from the first frame. The state is set to ANIMATING before the thread starts, so the
     * new worker passes isCurrentWorker straight away.
     */
    public void startAnimation() {
        if (canStart()) {
            gifDecoder.resetFrameIndex();
            setLoadState(LoadState.ANIMATING);
            animationThread = new Thread(anmationTask);
            animationThread.start();
        }
    }
    
    /**
     * Same as startAnimation but keeps the decoder's frame index, so playback goes on from where
     * pauseAnimation left it.
     */
    public void resumeAnimation(){
        if(canStart()){
          setLoadState(LoadState.ANIMATING);
          animationThread = new Thread(anmationTask);
          animationThread.start();  
        }
    }
    
    /**
     * interrupt wakes the worker from its sleep, and nulling the field makes isCurrentWorker
     * false, so the loop ends.
     */
    public void pauseAnimation(){
        if (animationThread != null) {
            setLoadState(LoadState.WAIT_FOR_ANIMATION);
            animationThread.interrupt();
            animationThread = null;
        }
    }

    /**
     * Like pauseAnimation, but also resets the frame index, so the next resume starts at the first
     * frame.
     */
    public void stopAnimation() {
        if (animationThread != null) {
            setLoadState(LoadState.WAIT_FOR_ANIMATION);
            animationThread.interrupt();
            animationThread = null;
        }
        if(gifDecoder != null)
            gifDecoder.resetFrameIndex();
    }

    public boolean isAnimating(){
        return loadState == LoadState.ANIMATING;
    }

    /**
     * Both checks are needed: the state check ends every worker when playback is paused, and the
     * thread check ends an old worker once a newer one has been started.
     */
    private boolean isCurrentWorker(){
        return isAnimating() && Thread.currentThread() == animationThread;
    }
    
    /**
     * Needs decoded data and no live worker, so two workers never play at once through these
     * methods.
     */
    private boolean canStart(){
        return  (loadState == LoadState.SUCCEED || loadState == LoadState.WAIT_FOR_ANIMATION)
                && gifDecoder != null && animationThread == null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow, url:" + gifUrl);
        discard();
        clear();
    }
    
    /**
     * These overrides only narrow the return type so that chained calls keep DPGifImageView.
     */
    @Override
    public DPGifImageView setPlaceholders(int placeHolderEmpty, int placeHolderLoading, int placeHolderFailed) {
        return (DPGifImageView)super.setPlaceholders(placeHolderEmpty, placeHolderLoading, placeHolderFailed);
    }

    @Override
    public DPGifImageView setPlaceholders(int placeHolderEmpty, int placeHolderLoading, int placeHolderFailed, int errorEmpty, int errorFailed) {
        return (DPGifImageView)super.setPlaceholders(placeHolderEmpty, placeHolderLoading, placeHolderFailed, errorEmpty, errorFailed);
    }

    @Override
    public DPGifImageView setPlaceholder(int type, int resId) {
        return (DPGifImageView)super.setPlaceholder(type, resId);
    }

    @Override
    public DPGifImageView setPlaceholderAnimation(int type, int id) {
        return (DPGifImageView)super.setPlaceholderAnimation(type, id);
    }

    @Override
    public DPGifImageView setPlaceholderAnimation(int type, Animation anim) {
        return (DPGifImageView)super.setPlaceholderAnimation(type, anim);
    }

    @Override
    public DPGifImageView setPlaceholderScaleType(ScaleType scaleType) {
        return (DPGifImageView)super.setPlaceholderScaleType(scaleType);
    }

    @Override
    public DPGifImageView setPlaceholderBackgroundColor(int backgroundColor) {
        return (DPGifImageView)super.setPlaceholderBackgroundColor(backgroundColor);
    }

    @Override
    protected void onDownloadStarted(BaseImageRequest request) {
        // Requests are matched by identity, which tells GIF callbacks apart from picture
        // callbacks; placeholder 1 is the one setLoadState shows for LOADING.
        if (request == gifRequest && loadState == LoadState.REQUESTING) {
            setLoadState(LoadState.LOADING);
        } else if (request == picRequest && canSetFirstFrame()) {
            loadPlaceHolder(1);
        }
    }

    @Override
    protected void onDownloadCanceled(BaseImageRequest request) {
    }

    @Override
    protected void onDownloadProgress(BaseImageRequest request, int receivedLength, int totalLength) {
        if (request == gifRequest) {
            // Integer percent, for example 512 of 2048 bytes gives 25.
            setProgress(receivedLength * 100 / totalLength);
        }
    }

    @Override
    protected void onDownloadFailed(BaseImageRequest request, String message) {
        if (request == gifRequest) {
            setLoadState(LoadState.FAILED);
            gifRequest = null;
        } else if (request == picRequest && canSetFirstFrame()) {
            loadPlaceHolder(2);
        }
    }

    @Override
    protected void onDownloadSucceed(BaseImageRequest request, DownloadContent downloadContent) {
        // SUCCEED is set before decoding so that canStart accepts the new decoder in
        // startAnimation.
        if (request == gifRequest) {
            setLoadState(LoadState.SUCCEED);
            setGifData((byte[]) downloadContent.contentPayload);
            if (gifDecoder == null) {
                setLoadState(LoadState.FAILED);
                gifRequest = null;
                return;
            }
            if (isPlayImediately()) {
                // A positive delay means progress was shown, so playback waits for it while
                // delayFlag keeps the arc drawn.
                if (displayDelayMills > 0) {
                    delayFlag = true;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            delayFlag = false;
                            startAnimation();
                        }
                    }, displayDelayMills);
                    displayDelayMills = 0;
                } else {
                    delayFlag = false;
                    startAnimation();
                }

            } else {
                // In click-to-play mode, the GIF's first frame is shown as a still unless a
                // separate picture already fills that role.
                if (!hasFirstFrame)
                    setImageBitmap(gifDecoder.getFirstFrame());
                if (displayDelayMills > 0) {
                    delayFlag = true;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            delayFlag = false;
                            setLoadState(LoadState.WAIT_FOR_ANIMATION);
                        }
                    }, displayDelayMills);
                    displayDelayMills = 0;
                } else {
                    delayFlag = false;
                    setLoadState(LoadState.WAIT_FOR_ANIMATION);
                }
            }
            // Clearing the field makes any later callback for this request fail the identity
            // checks above.
            gifRequest = null;
        } else if (request == picRequest && canSetFirstFrame()) {
            Bitmap bmp = (Bitmap) downloadContent.contentPayload;
            setImageBitmap(bmp);
            picRequest = null;
        }
    }
    
    /**
     * Requires a decoded GIF; gifDecoder is null before success and after clear.
     */
    public int getGifWidth(){
        return gifDecoder.getWidth();
    }
    
    public int getGifHeight(){
        return gifDecoder.getHeight();
    }
    
    

    /**
     * 在GIF显示一帧前缓存回调该接口
     */
    public interface OnFrameAvailable {
        /**
         * @return 返回一个bitmap， 可以是源数据, 可以是null, 也可以是处理后或另外的bitmap.
         */
        Bitmap onFrameAvailable(Bitmap bitmap);
    }
    
    /**
     * 在GIF停止播放后回调该接口
     */
    public interface OnAnimationStop {
        void onAnimationStop();
    }
    /**
     * set listener for frames available
     * 在GIF播放一帧前回调该接口，可以在返回bitmap前做一些处理。
     * @param frameProcessor 
     */
    public void setOnFrameAvailable(OnFrameAvailable frameProcessor) {
        frameCallback = frameProcessor;
    }
    /**
     * set listener for animation stop. 
     * callback runs in non-ui thread.
     * @param animationStop
     */
    public void setOnAnimationStop(OnAnimationStop animationStop) {
        animationStopCallback = animationStop;
    }
    
    public void setStrategy(Strategy strategy){
        this.strategy = strategy;
    }
    
    /**
     * For the Wi-Fi strategies, the network type is read when setUrl runs; on any other network
     * the view waits for a click.
     */
    private boolean isDownloadImediately(){
        if(strategy == Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY){
            return false;
        }
        if(strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK)
            return true;
        if(strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK)
            return (networkInfo.getNetworkType() == ConnectivityManager.TYPE_WIFI);
        return false;
    }
    
    /**
     * The three AUTOPLAY strategies play as soon as decoding succeeds; the others wait in
     * WAIT_FOR_ANIMATION for a click.
     */
    private boolean isPlayImediately(){
        return strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY;
    }
    
    /**
     * States in which the GIF is not yet on screen; SUCCEED, ANIMATING, FAILED and EMPTY are left
     * out.
     */
    private boolean canSetFirstFrame(){
        return           loadState == LoadState.IDLE
                      || loadState == LoadState.REQUESTING
                      || loadState == LoadState.LOADING
                      || loadState == LoadState.WAIT_FOR_DOWNLOAD
                      || loadState == LoadState.WAIT_FOR_ANIMATION;
    }
    
    @Override
    protected void setLoadState(LoadState state){
        Log.d(TAG, "state changed:" + loadState + " -> " + state + " url:" + gifUrl);
        loadState = state;

        // Besides storing the state, each case sets the matching click action, placeholder or
        // redraw; the placeholder indexes are 0 for EMPTY, 1 for LOADING and 2 for FAILED.
        switch(loadState){
        case EMPTY:
            loadPlaceHolder(0);
            break;
        case WAIT_FOR_DOWNLOAD:
            clickFlag = CLICK_TO_DOWNLOAD;
            invalidate();
            break;
        case LOADING:
            // Resets the arc so that each download draws its progress from zero.
            currentAngle = 0;
            if (!hasFirstFrame)
                loadPlaceHolder(1);
            break;
        case FAILED:
            if (!hasFirstFrame)
                loadPlaceHolder(2);
            break;
        case WAIT_FOR_ANIMATION:
            clickFlag = CLICK_TO_PLAY;
            invalidate();
            break;
        default:
            break;
        }
    }
    
    @Override
    public DPGifImageView enableProgressPrint(boolean status){
        isProgressPrint = status;
        return this;
    }
    
    /**
     * The stored value is capped at 100. The arc animates over 100 ms from the current angle to
     * the new one, for example 25 percent gives 90 degrees.
     */
    private void setProgress(int p){
            if(progress != p){
                progress = p > 100 ? 100 : p;
                float toAngle = 360.0f * p / 100.0f;
                if(progressAnimator != null && progressAnimator.isRunning()){
                    progressAnimator.cancel();
                }
                setAnimation(currentAngle,toAngle, 100);
                displayDelayMills = 300;
           }
    }
    
    /**
     * Each update writes currentAngle and invalidates, so drawProgressBar draws the animated
     * sweep.
     */
    private void setAnimation(float a, float b, int length) {
        progressAnimator = ValueAnimator.ofFloat(a, b);
        progressAnimator.setDuration(length);  
        progressAnimator.setTarget(currentAngle);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
  
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (Float) animation.getAnimatedValue(); 
                invalidate();
  
            }  
        });        
        progressAnimator.start();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Marks the view as showing real content rather than a placeholder.
        isPlaceholder = false;
        super.setImageBitmap(bm);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable){
        // Puts back the saved scale type, which a placeholder may have replaced, before real
        // content is shown.
        if(mScaleType != null)
            setScaleTypeWithoutSave(mScaleType);
        isPlaceholder = false;
        super.setImageDrawable(drawable);
    }

    @Override
    protected void drawOverlay(Canvas drawTarget) {
        // The success overlay is decoded once, at pixel size, and kept.
        if(overlaySucceed != 0 && overlay == null){
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inScaled = false;
            overlay = BitmapFactory.decodeResource(
                    getContext().getResources(), overlaySucceed, op);
        }
        // Priority: the download hint before the download starts, then the progress arc while
        // loading or while a start is delayed, then the play hint while waiting for a click.
        if (loadState == LoadState.WAIT_FOR_DOWNLOAD
                && overlay != null){
            drawOverlayWithBitmap(drawTarget, overlay);
        }else if((loadState == LoadState.LOADING || delayFlag)
                && currentAngle >= 0){
            drawProgressBar(drawTarget);
        }else if((loadState == LoadState.WAIT_FOR_ANIMATION)
                & overlay != null){
            drawOverlayWithBitmap(drawTarget, overlay);
        }   
    }
    
    private void drawOverlayWithBitmap(Canvas drawTarget, Bitmap bm){
        RectF rectF = getDrawOverlayRectF(drawTarget, bm);
        // A separate layer limited to the overlay rectangle keeps the overlay draw apart from the
        // content below until it is restored.
        int countSaved = drawTarget.saveLayer(rectF.left, rectF.top, rectF.right, rectF.bottom,
                null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        if(overlayPaint == null){
            overlayPaint = new Paint();
            overlayPaint.setAntiAlias(true);
        }
        drawTarget.drawBitmap(bm,
                new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                rectF, overlayPaint);
        drawTarget.restoreToCount(countSaved);
    }
    
    private void drawProgressBar(Canvas drawTarget){
        if (isProgressPrint) {
            int centerX = drawTarget.getWidth() / 2, centerY = drawTarget
                    .getHeight() / 2;
            // The scale follows the shorter side: a wider canvas uses height/240, otherwise
            // width/320, for example a 480x360 canvas gives 1.5.
            float scale = (drawTarget.getWidth() > drawTarget.getHeight()) ? ((float) drawTarget.getHeight() / 240)
                    : ((float) drawTarget.getWidth() / 320);
            mDstRectLower.left = centerX - scale * lower.getWidth() / 2;
            mDstRectLower.top = centerY - scale * lower.getHeight() / 2;
            mDstRectLower.right = centerX + scale * lower.getWidth() / 2;
            mDstRectLower.bottom = centerY + scale * lower.getHeight() / 2;
            mDstRectUpper.left = centerX - scale * upper.getWidth() / 2;
            mDstRectUpper.top = centerY - scale * upper.getHeight() / 2;
            mDstRectUpper.right = centerX + scale * upper.getWidth() / 2;
            mDstRectUpper.bottom = centerY + scale * upper.getHeight() / 2;

            int countSaved = drawTarget.saveLayer(mDstRectLower.left,
                    mDstRectLower.top, mDstRectLower.right, mDstRectLower.bottom,
                    null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // The arc starts at 270 degrees, the top, and a negative sweep runs counterclockwise,
            // so 90 degrees fills the top-left quarter.
            drawTarget.drawArc(mDstRectUpper, 270, 0 - currentAngle, true,
                    foregroundPaint);
            // Set back to SRC_IN on each call because the step below leaves the paint in SRC_OVER;
            // with SRC_IN, the bar bitmap only shows where the arc was painted.
            foregroundPaint.setXfermode(modeSrcIn);
            drawTarget.drawBitmap(upper, mSrcRectUpper, mDstRectUpper,
                    foregroundPaint);
            foregroundPaint.setXfermode(modeSrcOver);
            // The background ring is drawn last with SRC_OVER in the same layer, and
            // restoreToCount then merges the layer onto the canvas.
            drawTarget.drawBitmap(lower, mSrcRectLower, mDstRectLower,
                    foregroundPaint);
            drawTarget.restoreToCount(countSaved);
        }
    }
}
