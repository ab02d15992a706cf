/*
 * Chains its filters through frame-buffer textures. For n filters it keeps n - 1 frame buffers,
 * each with an RGBA texture of the output size; filter i draws into buffer i, and filter i + 1
 * reads that buffer's texture. onOutputSizeChanged initializes any filters that lack a program and
 * rebuilds the buffers. It must run before onDraw, which draws nothing while frameBuffers is null.
 * The group builds no program of its own; its filters hold the programs.
 */
package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The filters a frame goes through, in order; the group draws as one filter. The first filter
 * reads the frame as the caller hands it over, each next one the picture the one before drew (in
 * a frame buffer of the output's size), and the last draws where the caller draws.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();
    private final FloatBuffer uprightCube = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    /**
     * Orientation for every filter after the first, with the vertical flip set; the first filter
     * gets the caller's buffers, which carry its rotation and crop.
     */
    private final FloatBuffer uprightTexture = OpenGlUtils.floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    /** Adds a filter at index, or at the end for a negative index. */
    public void addFilter(int index, GPUImageFilter filter) {
        // An index past the end also appends, and a null filter is dropped either way.
        if (index < 0 || index > filters.size()) {
            addFilter(filter);
        } else if (filter != null) {
            filters.add(index, filter);
        }
    }

    /** Takes the filter out; one that was set up has its program freed. */
    public void removeFilter(GPUImageFilter filter) {
        // Removing a filter leaves the frame-buffer count stale; the next onDraw sees the mismatch
        // and rebuilds the buffers.
        if (filters.remove(filter) && filter.isInitialized()) {
            filter.destroy();
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    @Override
    protected void onInit() {
        for (GPUImageFilter filter : filters) {
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        deleteFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        deleteFrameBuffers();
        for (GPUImageFilter filter : filters) {
            if (!filter.isInitialized()) {
                filter.init();
            }
            filter.onOutputSizeChanged(width, height);
        }
        // Example: three filters give two buffers; one filter gives an empty array rather than
        // null, so onDraw still runs and draws straight to the caller's target.
        int count = Math.max(filters.size() - 1, 0);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            // Each texture is allocated with no pixel data and attached as its buffer's colour;
            // both bindings are reset to 0 at the end of each round.
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            OpenGlUtils.setLinearClamp(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized() || frameBuffers == null || filters.isEmpty()) {
            return;
        }
        runPendingOnDrawTasks();
        // Rebuilds at the stored output size when filters were added or removed after the last
        // size change.
        if (frameBuffers.length != Math.max(filters.size() - 1, 0)) {
            onOutputSizeChanged(outputWidth, outputHeight);
        }
        int[] target = new int[1];
        // Saves the frame buffer the caller bound, so the last filter draws there rather than into
        // the default one.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : frameBuffers[i]);
            if (!last) {
                // Intermediate buffers are cleared to transparent black, so pixels a filter leaves
                // undrawn show nothing from the previous frame.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (i == 0) {
                filters.get(i).onDraw(input, cubeBuffer, textureBuffer);
            } else {
                filters.get(i).onDraw(input, uprightCube, uprightTexture);
            }
            if (!last) {
                // Example with three filters: filter 0 reads textureId into buffer 0, filter 1
                // reads buffer 0's texture into buffer 1, and filter 2 reads buffer 1's texture
                // into the saved target.
                input = frameBufferTextures[i];
            }
        }
    }

    private void deleteFrameBuffers() {
        // Both arrays are created and nulled together, so checking one covers both.
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBufferTextures = null;
            frameBuffers = null;
        }
    }
}
