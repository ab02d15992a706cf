package com.dianping.video.ffmpeg;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.Surface;

import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.videofilter.transcoder.engine.InputSurface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * The encoder's input surface on the software path: each frame comes as RGBA bytes (top row
 * first), goes into a texture and is drawn through the model's filter group (which holds 2D
 * filters only on this path) onto the surface.
 */
class FFmpegInputSurface extends InputSurface {

    private final FloatBuffer cube = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer texture = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    private GPUImageFilterGroup filterGroup;
    private boolean groupChanged = true;
    private ByteBuffer rgba;
    private int rgbaWidth;
    private int rgbaHeight;
    private int textureId = OpenGlUtils.NO_TEXTURE;
    /** How much of the sticker shows (its entering animation), 0 to 1. */
    private float stickerAlpha;

    FFmpegInputSurface(Surface surface) {
        super(surface);
    }

    /** Takes the model's filters; call with this surface current. */
    void setup(TranscodeVideoModel model) {
        filterGroup = model.gpuImageFilterGroup != null ? model.gpuImageFilterGroup : new GPUImageFilterGroup();
        if (filterGroup.getFilters().isEmpty()) {
            filterGroup.addFilter(new GPUImageFilter());
        }
        groupChanged = true;
    }

    void setRGBA(ByteBuffer rgba) {
        this.rgba = rgba;
    }

    void setRGBAFilterWidthAndHeight(int width, int height) {
        rgbaWidth = width;
        rgbaHeight = height;
    }

    void drawImage() {
        if (filterGroup == null || rgba == null || rgbaWidth <= 0 || rgbaHeight <= 0) {
            return;
        }
        if (groupChanged) {
            if (!filterGroup.isInitialized()) {
                filterGroup.init();
            }
            filterGroup.onOutputSizeChanged(querySurface(EGL14.EGL_WIDTH), querySurface(EGL14.EGL_HEIGHT));
            groupChanged = false;
        }
        if (textureId == OpenGlUtils.NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            OpenGlUtils.setLinearClamp(GLES20.GL_TEXTURE_2D);
        }
        rgba.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, rgbaWidth, rgbaHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filterGroup.onDraw(textureId, cube, texture);
    }

    /** Adds a filter to the group, at index, or at its end for a negative index. */
    void addFilter(int index, GPUImageFilter filter) {
        if (filterGroup == null) {
            return;
        }
        filterGroup.addFilter(index, filter);
        groupChanged = true;
    }

    void removeFilter(GPUImageFilter filter) {
        if (filterGroup == null) {
            return;
        }
        filterGroup.removeFilter(filter);
        groupChanged = true;
    }

    void setStickerAni(float alpha) {
        stickerAlpha = alpha;
    }

    @Override
    public void release() {
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = OpenGlUtils.NO_TEXTURE;
        }
        if (filterGroup != null && filterGroup.isInitialized()) {
            filterGroup.destroy();
        }
        super.release();
    }
}
