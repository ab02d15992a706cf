package com.dianping.video.videofilter.gpuimage;

/**
 * The "soul escape" effect of a video section: an enlarged, faded copy of the picture (by scale,
 * about its centre) laid over it, as much as the mixture percent (0 to 1) says.
 */
public class GPUImageSoulEscapeFilter extends GPUImageFilter {

    public static final String SOUL_ESCAPE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float mixturePercent;\n"
            + "uniform highp float scalePercent;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec2 soul = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scalePercent;\n"
            + "    lowp vec4 soulColor = texture2D(inputImageTexture, soul);\n"
            + "    gl_FragColor = mix(color, soulColor, mixturePercent);\n"
            + "}";

    private float mixturePercent;
    private float scale = 1.0f;

    public GPUImageSoulEscapeFilter() {
        super(NO_FILTER_VERTEX_SHADER, SOUL_ESCAPE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        setMixturePercent(mixturePercent);
        setScale(scale);
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
        setFloat("mixturePercent", mixturePercent);
    }

    public void setScale(float scale) {
        this.scale = scale;
        setFloat("scalePercent", scale);
    }
}
