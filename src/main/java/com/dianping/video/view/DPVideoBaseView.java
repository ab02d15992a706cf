package com.dianping.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dianping.video.log.CodeLogManager;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the video player and the camera recorder show their frames in: a frame arrives in
 * the external texture behind {@link #mSurfaceTexture} (the player or camera writes to it once the
 * subclass's onSurfaceInit has run) and is drawn turned by mRotation and flipped as set. The view
 * takes the size set in mSurfaceWidth and mSurfaceHeight when both are given. While the watchdog
 * runs, a preview whose frames stop coming is asked to draw again each second.
 */
public abstract class DPVideoBaseView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private static final long WATCHDOG_INTERVAL_MS = 1000;

    protected Rotation mRotation = Rotation.NORMAL;
    protected SurfaceTexture mSurfaceTexture;
    protected int genTextureID = OpenGlUtils.NO_TEXTURE;
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;
    protected volatile boolean surfaceIsValid;

    private final GPUImageExtTexFilter filter = new GPUImageExtTexFilter();
    private final FloatBuffer cubeBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer textureBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean flipHorizontal;
    private boolean flipVertical;
    private volatile long framesDrawn;
    private long framesAtLastCheck;
    private boolean watching;
    private float enterAlpha = 1f;
    private float enterFrom;
    private float enterTo = 1f;
    private long enterStart;
    private long enterDuration;

    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if (!watching) {
                return;
            }
            if (surfaceIsValid && framesDrawn == framesAtLastCheck) {
                CodeLogManager.getInstance().debug(DPVideoBaseView.class, "no frame drawn for a second");
                requestRender();
            }
            framesAtLastCheck = framesDrawn;
            handler.postDelayed(this, WATCHDOG_INTERVAL_MS);
        }
    };

    public DPVideoBaseView(Context context) {
        this(context, null);
    }

    public DPVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    protected abstract int getVideoWidth();

    protected abstract int getVideoHeight();

    /** The surface texture is ready: the subclass starts its player or camera on it. */
    protected abstract void onSurfaceInit();

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        genTextureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, genTextureID);
        OpenGlUtils.setLinearClamp(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = new SurfaceTexture(genTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        filter.init();
        surfaceIsValid = true;
        onSurfaceInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) {
            return;
        }
        try {
            mSurfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            return;
        }
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float alpha = currentEnterAlpha();
        if (alpha < 1f) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendColor(0, 0, 0, alpha);
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        }
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(mRotation, flipHorizontal, flipVertical)).position(0);
        filter.onDraw(genTextureID, cubeBuffer, textureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        framesDrawn++;
        if (alpha < 1f) {
            requestRender();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceIsValid = false;
        super.surfaceDestroyed(holder);
    }

    /** The size the view shows the video at; the view lays itself out again. */
    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            setMeasuredDimension(mSurfaceWidth, mSurfaceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Mirrors the picture left to right and/or upside down (a front camera's preview). */
    protected void flipVideo(boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        requestRender();
    }

    /** Fades the video from one opacity to another (0 to 1, over black) in the given time. */
    protected void doVideoEnterAni(float from, float to, long durationMs) {
        enterFrom = from;
        enterTo = to;
        enterDuration = durationMs;
        enterStart = System.currentTimeMillis();
        enterAlpha = from;
        requestRender();
    }

    private float currentEnterAlpha() {
        if (enterDuration <= 0) {
            return enterAlpha;
        }
        float done = Math.min(1f, (System.currentTimeMillis() - enterStart) / (float) enterDuration);
        enterAlpha = enterFrom + (enterTo - enterFrom) * done;
        if (done >= 1f) {
            enterDuration = 0;
        }
        return enterAlpha;
    }

    protected void startWatchDog() {
        if (watching) {
            return;
        }
        watching = true;
        framesAtLastCheck = framesDrawn;
        handler.postDelayed(watchdog, WATCHDOG_INTERVAL_MS);
    }

    protected void stopWatchDog() {
        watching = false;
        handler.removeCallbacks(watchdog);
    }
}
