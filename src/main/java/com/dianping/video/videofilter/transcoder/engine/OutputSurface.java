package com.dianping.video.videofilter.transcoder.engine;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * The decoder's output surface: each decoded frame arrives in an external texture, and drawImage
 * draws it through the model's filter group (by default the external-texture filter alone) into
 * the current EGL surface, at the model's output size. Section filters are added to the end of the
 * group while their section plays.
 */
class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final Object frameSyncObject = new Object();
    private final TranscodeVideoModel model;
    private final GPUImageFilterGroup filterGroup;
    private final FloatBuffer cube = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer texture = OpenGlUtils.floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;
    private boolean frameAvailable;
    private boolean groupChanged = true;
    /** How much of the sticker shows (its entering animation), 0 to 1. */
    private float stickerAlpha;

    OutputSurface(TranscodeVideoModel model) {
        this.model = model;
        if (model.gpuImageFilterGroup == null) {
            model.gpuImageFilterGroup = new GPUImageFilterGroup();
            model.gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
        }
        filterGroup = model.gpuImageFilterGroup;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        OpenGlUtils.setLinearClamp(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    Surface getSurface() {
        return surface;
    }

    /** Waits for the frame the decoder released and latches it into the texture. */
    void awaitNewImage() {
        synchronized (frameSyncObject) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameSyncObject.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }

    void drawImage() {
        if (groupChanged) {
            if (!filterGroup.isInitialized()) {
                filterGroup.init();
            }
            filterGroup.onOutputSizeChanged(model.outputVideoWidth, model.outputVideoHeight);
            groupChanged = false;
        }
        GLES20.glViewport(0, 0, model.outputVideoWidth, model.outputVideoHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filterGroup.onDraw(textureId, cube, texture);
    }

    /** Adds a filter to the group, at index, or at its end for a negative index. */
    void addFilter(int index, GPUImageFilter filter) {
        filterGroup.addFilter(index, filter);
        groupChanged = true;
    }

    void removeFilter(GPUImageFilter filter) {
        filterGroup.removeFilter(filter);
        groupChanged = true;
    }

    void setStickerAni(float alpha) {
        stickerAlpha = alpha;
    }

    void release() {
        if (filterGroup.isInitialized()) {
            filterGroup.destroy();
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        surface.release();
        surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameSyncObject) {
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }
}
