package com.dianping.video.videofilter.gpuimage;

/**
 * The "seventies" effect of a video section: an old television's picture, its lines pushed
 * sideways at random (the scan-line jitter: how far, and how many lines) and the whole picture
 * shaking left and right (the horizontal shake).
 */
public class GPUImageSeventiesFilter extends GPUImageFilter {

    public static final String SEVENTIES_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float jitterDisplacement;\n"
            + "uniform highp float jitterThreshold;\n"
            + "uniform highp float horizontalShake;\n"
            + "uniform highp float time;\n"
            + "highp float noise(highp float x, highp float y) {\n"
            + "    return fract(sin(dot(vec2(x, y), vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "}\n"
            + "void main() {\n"
            + "    highp float u = textureCoordinate.x;\n"
            + "    highp float v = textureCoordinate.y;\n"
            + "    highp float jitter = noise(v, time) * 2.0 - 1.0;\n"
            + "    jitter *= step(jitterThreshold, abs(jitter)) * jitterDisplacement;\n"
            + "    highp float shake = (noise(time, 2.0) - 0.5) * horizontalShake;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, vec2(fract(u + jitter + shake), v));\n"
            + "}";

    private float displacement;
    private float threshold;
    private float shake;
    private final long start = System.nanoTime();

    public GPUImageSeventiesFilter() {
        super(NO_FILTER_VERTEX_SHADER, SEVENTIES_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        setScanLineJitter(displacement, threshold);
        setHorizontalShake(shake);
    }

    /** How far a jittering line moves (a share of the width), and which share of lines stays. */
    public void setScanLineJitter(float displacement, float threshold) {
        this.displacement = displacement;
        this.threshold = threshold;
        setFloat("jitterDisplacement", displacement);
        setFloat("jitterThreshold", 1.0f - threshold);
    }

    public void setHorizontalShake(float shake) {
        this.shake = shake;
        setFloat("horizontalShake", shake);
    }

    @Override
    protected void onDrawArraysPre() {
        android.opengl.GLES20.glUniform1f(android.opengl.GLES20.glGetUniformLocation(glProgId, "time"),
                (System.nanoTime() - start) / 1e9f);
    }
}
