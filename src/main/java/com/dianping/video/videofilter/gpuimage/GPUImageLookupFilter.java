/*
 * Keeps the intensity and the lookup bitmap in fields and passes them to the program through
 * queued tasks. onInitialized queues them again, so a program built later gets the same values.
 * The bitmap becomes a GL texture on texture unit 3 at the next draw, on the GL thread.
 * onDrawArraysPre binds that texture there for each draw, and onDestroy frees it.
 */
package com.dianping.video.videofilter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A colour filter given as a lookup table: a 512 x 512 picture of 8 x 8 tiles, each 64 x 64, one
 * tile for each blue level, red across and green down a tile. The frame's colours are looked up
 * there and mixed with the originals by the intensity (0 none, 1 all).
 */
public class GPUImageLookupFilter extends GPUImageFilter {

    /**
     * Example for a blue of 0.5: blue becomes 31.5, so the two tiles are 31 (column 7, row 3) and
     * 32 (column 0, row 4), each 0.125 of the texture wide, and fract gives 0.5, mixing them
     * halfway; the half-texel start and the 63/512 span put red and green of 0 and 1 on the
     * centres of a tile's first and last texels.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D lookupTexture;\n"
            + "uniform lowp float intensity;\n"
            + "void main() {\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float blue = color.b * 63.0;\n"
            + "    highp vec2 quad1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "    highp vec2 quad2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "    highp vec2 inTile = vec2(0.5 / 512.0 + (63.0 / 512.0) * color.r, 0.5 / 512.0 + (63.0 / 512.0) * color.g);\n"
            + "    lowp vec4 new1 = texture2D(lookupTexture, quad1 * 0.125 + inTile);\n"
            + "    lowp vec4 new2 = texture2D(lookupTexture, quad2 * 0.125 + inTile);\n"
            + "    lowp vec4 looked = mix(new1, new2, fract(blue));\n"
            + "    gl_FragColor = mix(color, vec4(looked.rgb, color.a), intensity);\n"
            + "}";

    private float intensity = 1.0f;
    private Bitmap lookup;
    private int lookupTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageLookupFilter() {
        super(NO_FILTER_VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        // Queues the stored values again, so a program rebuilt after destroy gets them too.
        setIntensity(intensity);
        setBitmap(lookup);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat("intensity", intensity);
    }

    public void setBitmap(final Bitmap bitmap) {
        lookup = bitmap;
        // A null bitmap queues nothing, so any texture already loaded stays in use.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A bitmap recycled before the task runs is skipped, and the old texture is kept.
                if (!bitmap.isRecycled()) {
                    if (lookupTexture != OpenGlUtils.NO_TEXTURE) {
                        GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
                    }
                    // An upload binds on the active unit, so choosing unit 3 leaves unit 0, where
                    // the frame is bound, untouched.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
                }
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        if (lookupTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            // The sampler reads unit 3, the unit bound just above.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(glProgId, "lookupTexture"), 3);
        }
    }

    @Override
    protected void onDestroy() {
        if (lookupTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            // Resetting the id keeps a later load from deleting a texture id that no longer
            // belongs to this filter.
            lookupTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
