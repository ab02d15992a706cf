package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES11Ext;

/**
 * The first filter of a transcode's chain: it reads the decoder's frame from an external (OES)
 * texture, where the other filters read a 2D texture.
 */
public class GPUImageExtTexFilter extends GPUImageFilter {

    public static final String EXT_TEX_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public GPUImageExtTexFilter() {
        super(NO_FILTER_VERTEX_SHADER, EXT_TEX_FRAGMENT_SHADER);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
