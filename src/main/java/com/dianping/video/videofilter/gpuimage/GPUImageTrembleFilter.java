package com.dianping.video.videofilter.gpuimage;

/**
 * The "tremble" effect of a video section: the picture enlarged by scale about its centre, its
 * red and blue drawn apart from its green as far as it is enlarged.
 */
public class GPUImageTrembleFilter extends GPUImageFilter {

    public static final String TREMBLE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float scale;\n"
            + "void main() {\n"
            + "    highp vec2 uv = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;\n"
            + "    highp vec2 offset = vec2(scale - 1.0) * 0.1;\n"
            + "    lowp vec4 red = texture2D(inputImageTexture, uv + offset);\n"
            + "    lowp vec4 green = texture2D(inputImageTexture, uv);\n"
            + "    lowp vec4 blue = texture2D(inputImageTexture, uv - offset);\n"
            + "    gl_FragColor = vec4(red.r, green.g, blue.b, green.a);\n"
            + "}";

    private float scale = 1.0f;

    public GPUImageTrembleFilter() {
        super(NO_FILTER_VERTEX_SHADER, TREMBLE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        setScale(scale);
    }

    public void setScale(float scale) {
        this.scale = scale;
        setFloat("scale", scale);
    }
}
