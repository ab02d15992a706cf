/*
 * Holds a shader pair and builds a GL program from it in init. Each onDraw call then draws one
 * textured quad through that program. Any thread can queue GL work with runOnDraw, and onDraw runs
 * that queue right after making the program current, so queued uniform writes land on this
 * program. Subclasses hook in through onInit, onInitialized, onDrawArraysPre and onDestroy. init
 * must run, on the thread whose GL context is current, before onDraw draws anything.
 */
package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One step of the video renderer's GL filter chain: it draws a frame's texture through its
 * shaders. The plain filter passes the frame through unchanged. Values set on a filter reach its
 * program at its next draw, on the GL thread.
 */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    protected final String vertexShader;
    protected final String fragmentShader;
    /**
     * Tasks queued by any thread for the next draw; every access locks the list itself.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program; call on the GL thread, with a context current. */
    public final void init() {
        // The program exists before the flag turns true, and onInitialized runs after that, so
        // subclasses can queue their stored values for the new program there.
        onInit();
        initialized = true;
        onInitialized();
    }

    protected void onInit() {
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
    }

    protected void onInitialized() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public final void destroy() {
        // The flag is cleared first, so a later onDraw returns early instead of using the deleted
        // program; subclass cleanup runs after the program is gone.
        initialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    protected void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** The texture target of the frame this filter reads. */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return;
        }
        // The program must be current before the queued tasks run, because glUniform calls write
        // to the current program.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        // Rewinds the buffers, which are shared and may sit at another position; each vertex reads
        // 2 floats and the strip draws 4 vertices, so each buffer needs at least 8 floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE nothing is bound, and the sampler reads whatever unit 0 already holds.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        // Unbinds on the same target the frame was bound to: 2D here, or external for a subclass
        // that overrides getTextureTarget.
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /** Binds what the filter draws with besides the frame (extra textures). */
    protected void onDrawArraysPre() {
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        // The lock is held while the tasks run, so a thread queueing meanwhile waits until the
        // queue is drained; tasks queued before init stay queued, because onDraw returns before
        // reaching here until then.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /** Sets a float uniform of the program at the next draw. */
    protected void setFloat(final String uniform, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Looks the location up at every run; a name the program lacks gives -1, which
                // glUniform1f ignores.
                GLES20.glUniform1f(GLES20.glGetUniformLocation(glProgId, uniform), value);
            }
        });
    }
}
