/*
 * Implements GLSurfaceView's renderer calls around one image texture and one filter. Setters on
 * any thread queue tasks, and onDrawFrame runs them on the GL thread before drawing, so the
 * texture, a filter swap and the orientation change between frames. adjustImageScaling rewrites
 * the cube and texture buffers from the output size, image size, rotation, flips and scale type
 * whenever one of these changes, and onDrawFrame hands those buffers to the filter. The surface
 * must be created and then changed before frames are drawn.
 */
package com.dianping.video.videofilter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a bitmap through a filter into the surface it renders on, turned, flipped and scaled to
 * the surface as set. What is set from another thread takes effect at the next frame, on the GL
 * thread.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer textureBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    private GPUImageFilter filter;
    private int textureId = OpenGlUtils.NO_TEXTURE;
    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // A filter that already has a program is kept as it is rather than built again.
        if (!filter.isInitialized()) {
            filter.init();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Makes the filter's program current before it learns the size, then refits the image to
        // the new output.
        GLES20.glUseProgram(filter.glProgId);
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
        // textureId stays NO_TEXTURE until a bitmap is set, and until then the filter binds no
        // frame.
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter old = filter;
                filter = newFilter;
                // The old filter is freed only if it differs from the new one and has a program;
                // passing the current filter again keeps it and only refreshes its size.
                if (old != null && old != newFilter && old.isInitialized()) {
                    old.destroy();
                }
                if (!filter.isInitialized()) {
                    filter.init();
                }
                GLES20.glUseProgram(filter.glProgId);
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    /** Shows the bitmap; with recycle, the bitmap is recycled once it is in the texture. */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Hands over the current id and keeps whatever id loadTexture returns; the size is
                // read before the bitmap may be recycled.
                textureId = OpenGlUtils.loadTexture(bitmap, textureId);
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                if (recycle) {
                    bitmap.recycle();
                }
                adjustImageScaling();
            }
        });
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageRenderer.this.rotation = rotation;
                GPUImageRenderer.this.flipHorizontal = flipHorizontal;
                GPUImageRenderer.this.flipVertical = flipVertical;
                adjustImageScaling();
            }
        });
    }

    /**
     * Returns the value last applied on the GL thread; a setRotation call shows here only after
     * the next frame has run its task.
     */
    public boolean isFlippedHorizontally() {
        return flipHorizontal;
    }

    public boolean isFlippedVertically() {
        return flipVertical;
    }

    public void setScaleType(final GPUImage.ScaleType scaleType) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageRenderer.this.scaleType = scaleType;
                adjustImageScaling();
            }
        });
    }

    /** Frees the image's texture; call on the GL thread. */
    public void release() {
        // Frees only the image texture; the filter keeps its program.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * Fits the image to the output: inside it (bars left over) or over it (the overflow cut off by
     * moving the texture coordinates in).
     */
    private void adjustImageScaling() {
        // Until both sizes are known, the rotated coordinates and the full cube are used
        // unchanged.
        float[] texture = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        float[] cube = OpenGlUtils.CUBE.clone();
        if (outputWidth > 0 && outputHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            boolean turned = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            float width = turned ? imageHeight : imageWidth;
            float height = turned ? imageWidth : imageHeight;
            // Example: a 1920 x 1080 image on a 1080 x 1920 output, not turned, gives ratio
            // max(0.5625, 1.778) = 1.778, ratioWidth 3413 / 1080 = 3.16 and ratioHeight 1920 /
            // 1920 = 1.
            float ratio = Math.max(outputWidth / width, outputHeight / height);
            float ratioWidth = Math.round(width * ratio) / (float) outputWidth;
            float ratioHeight = Math.round(height * ratio) / (float) outputHeight;
            if (scaleType == GPUImage.ScaleType.CENTER_INSIDE) {
                for (int i = 0; i < cube.length; i += 2) {
                    // In the example, x is divided by 1 and y by 3.16, so the picture fills the
                    // width and 0.316 of the height, with bars above and below.
                    cube[i] = cube[i] / ratioHeight;
                    cube[i + 1] = cube[i + 1] / ratioWidth;
                }
            } else {
                // In the example, distHorizontal is (1 - 1 / 3.16) / 2 = 0.342, so x runs from
                // 0.342 to 0.658 and the sides are cut off, while distVertical is 0.
                float distHorizontal = (1 - 1 / ratioWidth) / 2;
                float distVertical = (1 - 1 / ratioHeight) / 2;
                for (int i = 0; i < texture.length; i += 2) {
                    // Each coordinate of 0 moves in to the distance, and any other value moves to
                    // 1 minus it.
                    texture[i] = texture[i] == 0.0f ? distHorizontal : 1 - distHorizontal;
                    texture[i + 1] = texture[i + 1] == 0.0f ? distVertical : 1 - distVertical;
                }
            }
        }
        // This method is called only from onSurfaceChanged and from queued tasks, both on the GL
        // thread, so rewriting the buffers cannot overlap a draw.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(texture).position(0);
    }
}
