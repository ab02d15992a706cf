/*
 * A GL ES 2 renderer drawn only on request: each frame that reaches the SurfaceTexture calls
 * requestRender. onDrawFrame then latches the frame with updateTexImage and draws one quad that
 * samples the external texture. The quad's vertex and texture coordinates sit in two direct float
 * buffers, which VideoRenderStrategyPresets rewrites from a RenderStrategyModel. That model holds
 * the canvas size, the subclass's frame size, mRotation and the flip flags. The frame size getters
 * are read again on each draw.
 */
package com.meituan.doraemon.api.media.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view that shows a camera preview: it makes an external texture and its SurfaceTexture
 * (mSurfaceTexture, for the camera to draw into), tells the subclass through onSurfaceInit, and
 * draws each new frame turned by mRotation, mirrored as flipVideo says and cropped to the view.
 */
public abstract class MCBaseSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * Positions pass through unchanged; all placement and cropping comes from the coordinate
     * buffers.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    /**
     * samplerExternalOES needs the external image extension to sample the OES texture the
     * SurfaceTexture fills.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}";

    protected SurfaceTexture mSurfaceTexture;
    /**
     * Read at each updateCoordinates call, so a change shows from the next drawn frame.
     */
    protected Rotation mRotation = Rotation.NORMAL;

    private final RenderStrategyModel renderModel = new RenderStrategyModel();
    /**
     * Both buffers start with CUBE's eight floats and keep them until updateCoordinates sees
     * positive canvas and frame sizes.
     */
    private final FloatBuffer vertexBuffer = floatBuffer();
    private final FloatBuffer textureBuffer = floatBuffer();
    /**
     * Both values are valid only on the GL thread after onSurfaceCreated.
     */
    private int textureId;
    private int program;

    public MCBaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version has to be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, which onFrameAvailable does.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** The width of the frames the camera delivers. */
    protected abstract int getVideoWidth();

    /** The height of the frames the camera delivers. */
    protected abstract int getVideoHeight();

    /** Called on the GL thread once mSurfaceTexture exists. */
    protected abstract void onSurfaceInit();

    /** Mirrors the picture; takes effect from the next frame drawn. Call on the GL thread. */
    protected void flipVideo(boolean flipHorizontal, boolean flipVertical) {
        renderModel.setFlip(flipHorizontal, flipVertical);
        updateCoordinates();
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        // onSurfaceChanged calls this with the GL surface size, which replaces any size set from
        // outside.
        renderModel.setCanvasSize(surfaceWidth, surfaceHeight);
        updateCoordinates();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        // An external OES texture takes linear filtering and edge clamping here.
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = buildProgram();
        // The SurfaceTexture wraps textureId, so the frames written into it are what onDrawFrame
        // samples.
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // This runs last, so the subclass sees mSurfaceTexture with its frame listener already
        // set.
        onSurfaceInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        setSurfaceSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Skips drawing until onSurfaceCreated has made the texture.
        if (mSurfaceTexture == null) {
            return;
        }
        // This latches the newest camera frame into textureId and must run on the GL thread.
        mSurfaceTexture.updateTexImage();
        // The coordinates are recomputed on every frame, since frame size and rotation may have
        // changed.
        updateCoordinates();
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // These names must match the attribute and uniform names in the shader sources.
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Two floats per vertex, tightly packed (stride 0), four vertices.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Unit 0 matches the GL_TEXTURE0 made active just above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputTexture"), 0);
        // The four vertices in CUBE order form a strip of two triangles covering the canvas.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This only schedules onDrawFrame on the GL thread; the frame is latched there.
        requestRender();
    }

    private void updateCoordinates() {
        renderModel.setFrameSize(getVideoWidth(), getVideoHeight());
        renderModel.setFrameRotation(mRotation);
        // All four sizes must be positive; otherwise both buffers keep their previous contents.
        if (renderModel.getCanvasWidth() > 0 && renderModel.getCanvasHeight() > 0
                && renderModel.getFrameWidth() > 0 && renderModel.getFrameHeight() > 0) {
            VideoRenderStrategyPresets.updateCoordinates(vertexBuffer, textureBuffer, renderModel, null, false);
        }
    }

    private static FloatBuffer floatBuffer() {
        // Four bytes per float, in native byte order, in direct memory so GL can read the buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(VertexCoordinates.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position goes back to 0 so GL reads from the first float.
        buffer.put(VertexCoordinates.CUBE).position(0);
        return buffer;
    }

    private static int buildProgram() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
