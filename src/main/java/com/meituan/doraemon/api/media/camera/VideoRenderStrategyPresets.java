/*
 * Computes the OpenGL vertex and texture coordinates that fit a camera frame onto a canvas whose
 * aspect ratio differs from the frame's, for a single view, a 2x2 grid, a 1x2 split and a
 * picture-in-picture layout. Each public method reads canvas size, frame size, rotation, flip
 * flags and scale type from a RenderStrategyModel, and exchanges the canvas axes for 90 or 270
 * degree rotation. Center-crop moves the texture corners inward through addDistance. Vertex quads
 * are scaled instead by the single-view and picture-in-picture methods outside center-crop, and
 * always by update1x2Coordinates. Results go into caller-owned FloatBuffers, each left at position
 * 0 for drawing.
 */
package com.meituan.doraemon.api.media.camera;

import com.meituan.android.paladin.b;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * 渲染策略的预设值 用于计算GLVertex和Texture
 *
 */
public class VideoRenderStrategyPresets {
    static {
        b.a("3bfa11842c0b1ed55c19400614ec7d85");
    }

    private static final String TAG = "VideoRenderStrategyPresets";

    /**
     * 在画面宽高不一致的时候 就需要更新顶点和纹理从而避免内容的消失 此方法为 顶点和纹理更新的 公共方法
     *
     * @param isDective        True为GL成像代表纹理会翻转
     */
    public static void updateCoordinates(
            FloatBuffer glViewVertex,
            FloatBuffer glViewTexture,
            RenderStrategyModel model,
            String originFrameRatio,
            boolean isDective) {
        float glViewWidth = model.getCanvasWidth();
        float glViewHeight = model.getCanvasHeight();
        int frameWidth = model.getFrameWidth();
        int frameHeight = model.getFrameHeight();
        boolean needSwapWidthAndHeight = false;
        // Rotation by 90 or 270 degrees turns the frame sideways, so canvas width and height are
        // exchanged to compare them with the frame's own axes.
        if (model.getFrameRotation() == Rotation.ROTATION_270
                || model.getFrameRotation() == Rotation.ROTATION_90) {
            glViewWidth = model.getCanvasHeight();
            glViewHeight = model.getCanvasWidth();
            needSwapWidthAndHeight = true;
        }
        // A frame already rotated upstream that reports NORMAL or 180 needs the same exchange;
        // with 90 or 270 the branch above has done it, and both branches assign from the model
        // rather than toggling.
        if (model.isFrameIsRotated() &&
                (model.getFrameRotation() == Rotation.NORMAL || model.getFrameRotation() == Rotation.ROTATION_180)) {
            glViewWidth = model.getCanvasHeight();
            glViewHeight = model.getCanvasWidth();
            needSwapWidthAndHeight = true;
        }
        // Cover scale: the larger ratio makes the frame fill both canvas axes. Example: canvas
        // 1000x1000, frame 1280x720, NORMAL gives ratios 0.78125 and 1.3889, max 1.3889, scaled
        // frame 1778x1000.
        float displaySRatio = glViewWidth / frameWidth;
        float displayLRatio = glViewHeight / frameHeight;
        float max = Math.max(displaySRatio, displayLRatio);

        int scaleWidth = Math.round(frameWidth * max);
        int scaleHeight = Math.round(frameHeight * max);

        // An int divided by a float gives a float; with the larger scale each ratio is at least
        // about 1, in the example 1.778 and 1.0.
        float ratioWidth = scaleWidth / glViewWidth;
        float ratioHeight = scaleHeight / glViewHeight;
        // textureCords holds vertex positions and textureVertexes holds texture coordinates; in
        // center-crop textureCords stays the CUBE array itself.
        float textureCords[] = VertexCoordinates.CUBE;
        float[] textureVertexes;
        if (isDective) {
            // GL input: the texture is rotated only when the frame still needs rotating and has
            // not been rotated, and flipped vertically whenever no rotation is needed, otherwise
            // as isFlipVertical says.
            textureVertexes = TextureRotationUtil.getRotation(model.isFrameNeedRotate() && !model.isFrameIsRotated() ? model.getFrameRotation() : Rotation.NORMAL,
                    model.isFlipHorizonal(), !model.isFrameNeedRotate() || model.isFlipVertical());
        } else {
            // Camera input: an already rotated frame gets NORMAL so its rotation is not applied a
            // second time.
            textureVertexes = TextureRotationUtil.getRotation(model.isFrameIsRotated() ? Rotation.NORMAL : model.getFrameRotation(),
                    model.isFlipHorizonal(), model.isFlipVertical());
        }

        if (model.getScaleType() == RenderStrategyModel.ScaleType.CENTER_CROP) {
            // Offset cut from each edge of the 0..1 texture range: ratioWidth 1.778 gives (1 -
            // 0.5625) / 2 ≈ 0.219, leaving 0.219..0.781 visible, while ratioHeight 1.0 gives 0 and
            // no vertical crop.
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            // Here getRotation received NORMAL although the canvas axes were exchanged, so the
            // offsets are exchanged as well to land on the texture's unrotated axes.
            if (isDective && needSwapWidthAndHeight && !model.isFrameNeedRotate()) {
                float temp = distHorizontal;
                distHorizontal = distVertical;
                distVertical = temp;
            }
            // Each x,y corner pair of the rotation result is rebuilt with the offsets; the vertex
            // quad keeps the full CUBE.
            textureVertexes = new float[]{
                    addDistance(textureVertexes[0], distHorizontal), addDistance(textureVertexes[1], distVertical),
                    addDistance(textureVertexes[2], distHorizontal), addDistance(textureVertexes[3], distVertical),
                    addDistance(textureVertexes[4], distHorizontal), addDistance(textureVertexes[5], distVertical),
                    addDistance(textureVertexes[6], distHorizontal), addDistance(textureVertexes[7], distVertical),
            };

        } else {
            // Fit mode: the smaller ratio keeps the whole frame inside. Same example: min 0.78125,
            // scaled 1000x563 (Math.round rounds 562.5 up), ratioWidth 1.0 and ratioHeight 0.563,
            // so the quad's y extent shrinks to 0.563 of CUBE's, leaving bands above and below.
            max = Math.min(displaySRatio, displayLRatio);
            scaleWidth = Math.round(frameWidth * max);
            scaleHeight = Math.round(frameHeight * max);

            ratioWidth = scaleWidth / glViewWidth;
            ratioHeight = scaleHeight / glViewHeight;
            // For 90 or 270 rotation the ratios were measured on exchanged axes, so they are
            // swapped back before scaling vertex x and y.
            if (model.getFrameRotation() == Rotation.ROTATION_270 || model.getFrameRotation() == Rotation.ROTATION_90) {
                float temp = ratioWidth;
                ratioWidth = ratioHeight;
                ratioHeight = temp;
            }
            // A new array, so the shared CUBE constant is left unchanged.
            textureCords = new float[]{
                    VertexCoordinates.CUBE[0] * ratioWidth, VertexCoordinates.CUBE[1] * ratioHeight,
                    VertexCoordinates.CUBE[2] * ratioWidth, VertexCoordinates.CUBE[3] * ratioHeight,
                    VertexCoordinates.CUBE[4] * ratioWidth, VertexCoordinates.CUBE[5] * ratioHeight,
                    VertexCoordinates.CUBE[6] * ratioWidth, VertexCoordinates.CUBE[7] * ratioHeight,
            };
        }
        ((Buffer) glViewVertex).clear();
        ((Buffer) glViewTexture).clear();
        ((Buffer) glViewVertex.put(textureCords)).position(0);
        ((Buffer) glViewTexture.put(textureVertexes)).position(0);
    }

    /**
     * 在画面宽高不一致的时候 就需要更新顶点和纹理从而避免内容的消失 此方法为 用于只能是2*2宫格情况下顶点和纹理更新的 公共方法
     */
    public static void update2x2Coordinates(FloatBuffer glViewTexture,
                                            RenderStrategyModel model) {
        // Each grid cell is half the canvas on both axes; only the texture buffer is written, and
        // without clear the put starts at its current position, which must be 0 with room for
        // eight floats.
        float glViewWidth = model.getCanvasWidth();
        float glViewHeight = model.getCanvasHeight();
        int frameWidth = model.getFrameWidth();
        int frameHeight = model.getFrameHeight();
        // Only 90 or 270 rotation exchanges the axes here; isFrameIsRotated does not.
        if (model.getFrameRotation() == Rotation.ROTATION_270
                || model.getFrameRotation() == Rotation.ROTATION_90) {
            glViewWidth = model.getCanvasHeight();
            glViewHeight = model.getCanvasWidth();
        }
        // Halving both axes keeps the aspect ratio, so the crop matches a full canvas apart from
        // rounding: canvas 1000x1000 and frame 1280x720 give 500x500 cells, max 0.6944, scaled
        // 889x500, ratioWidth 1.778 and the same 0.219 horizontal offset.
        float halfWidth = glViewWidth / 2;
        float halfHeight = glViewHeight / 2;
        float displaySRatio = halfWidth / frameWidth;
        float displayLRatio = halfHeight / frameHeight;
        float max = Math.max(displaySRatio, displayLRatio);

        int scaleWidth = Math.round(frameWidth * max);
        int scaleHeight = Math.round(frameHeight * max);

        float ratioWidth = scaleWidth / halfWidth;
        float ratioHeight = scaleHeight / halfHeight;

        float[] textureVertexes = TextureRotationUtil.getRotation(model.isFrameIsRotated() ? Rotation.NORMAL : model.getFrameRotation(),
                model.isFlipHorizonal(), model.isFlipVertical());
        // Outside center-crop the rotation result is used as is; this layout applies no fit
        // scaling.
        if (model.getScaleType() == RenderStrategyModel.ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureVertexes = new float[]{
                    addDistance(textureVertexes[0], distHorizontal), addDistance(textureVertexes[1], distVertical),
                    addDistance(textureVertexes[2], distHorizontal), addDistance(textureVertexes[3], distVertical),
                    addDistance(textureVertexes[4], distHorizontal), addDistance(textureVertexes[5], distVertical),
                    addDistance(textureVertexes[6], distHorizontal), addDistance(textureVertexes[7], distVertical),
            };
        }
        ((Buffer) glViewTexture).clear();
        ((Buffer) glViewTexture.put(textureVertexes)).position(0);
    }

    /**
     * 在画面宽高不一致的时候 就需要更新顶点和纹理从而避免内容的消失 用于1*2模式中的 更新
     */
    public static void update1x2Coordinates(FloatBuffer leftGlViewVertex,
                                            FloatBuffer leftGlViewTexture,
                                            FloatBuffer rightGlViewVertex,
                                            FloatBuffer rightGlViewTexture,
                                            RenderStrategyModel model) {
        // Each pane is half the canvas width and the full height; all four buffers are written
        // with put at their current position without clear.
        float glViewWidth = model.getCanvasWidth();
        float glViewHeight = model.getCanvasHeight();
        int frameWidth = model.getFrameWidth();
        int frameHeight = model.getFrameHeight();
        if (model.getFrameRotation() == Rotation.ROTATION_270
                || model.getFrameRotation() == Rotation.ROTATION_90) {
            glViewWidth = model.getCanvasHeight();
            glViewHeight = model.getCanvasWidth();
        }
        float halfWidth = glViewWidth / 2;
        // Example: canvas 1080x1920, frame 1280x720, rotation 90 gives axes 1920x1080, halfWidth
        // 960, ratios 0.75 and 1.5, max 1.5, scaled 1920x1080, so ratioWidth 2 and ratioHeight 1.
        float displaySRatio = halfWidth / frameWidth;
        float displayLRatio = glViewHeight / frameHeight;
        float max = Math.max(displaySRatio, displayLRatio);

        int scaleWidth = Math.round(frameWidth * max);
        int scaleHeight = Math.round(frameHeight * max);

        float ratioWidth = scaleWidth / halfWidth;
        float ratioHeight = scaleHeight / glViewHeight;
        // Left pane spans x -1..0 and the right pane 0..1, corners ordered bottom-left,
        // bottom-right, top-left, top-right.
        float[] leftVertaxArray = new float[]{
                -1, -1,
                0, -1,
                -1, 1,
                0, 1,
        };
        // x is divided by ratioHeight and y by ratioWidth; both are at least about 1, so the quad
        // only shrinks. In the example x stays -1..0 and y becomes -0.5..0.5.
        float[] leftVertex = new float[]{
                leftVertaxArray[0] / ratioHeight, leftVertaxArray[1] / ratioWidth,
                leftVertaxArray[2] / ratioHeight, leftVertaxArray[3] / ratioWidth,
                leftVertaxArray[4] / ratioHeight, leftVertaxArray[5] / ratioWidth,
                leftVertaxArray[6] / ratioHeight, leftVertaxArray[7] / ratioWidth,
        };
        ((Buffer) leftGlViewVertex.put(leftVertex)).position(0);

        float[] rightVertexArray = new float[]{0, -1, 1, -1, 0, 1, 1, 1};
        float[] rightVertex = new float[]{
                rightVertexArray[0] / ratioHeight, rightVertexArray[1] / ratioWidth,
                rightVertexArray[2] / ratioHeight, rightVertexArray[3] / ratioWidth,
                rightVertexArray[4] / ratioHeight, rightVertexArray[5] / ratioWidth,
                rightVertexArray[6] / ratioHeight, rightVertexArray[7] / ratioWidth,
        };
        ((Buffer) rightGlViewVertex.put(rightVertex)).position(0);

        float[] leftTexture = TextureRotationUtil.getRotation(model.isFrameIsRotated() ? Rotation.NORMAL : model.getFrameRotation(),
                model.isFlipHorizonal(), model.isFlipVertical());
        ((Buffer) leftGlViewTexture.put(leftTexture)).position(0);

        // The right pane takes the opposite vertical flip to the left pane.
        float[] rightTexture = TextureRotationUtil.getRotation(model.isFrameIsRotated() ? Rotation.NORMAL : model.getFrameRotation(),
                model.isFlipHorizonal(), !model.isFlipVertical());
        ((Buffer) rightGlViewTexture.put(rightTexture)).position(0);
    }


    /**
     * 在画面宽高不一致的时候 就需要更新顶点和纹理从而避免内容的消失 用于画中画模式中的 更新
     */
    public static void updatePIPCoordinates(FloatBuffer bgGlViewVertex,
                                            FloatBuffer bgGlViewTexture,
                                            FloatBuffer pipGlViewVertex,
                                            FloatBuffer pipGlViewTexture,
                                            RenderStrategyModel model) {
        // Background coordinates use the cover scale; the inset layer is the background's
        // coordinates halved.
        float glViewWidth = model.getCanvasWidth();
        float glViewHeight = model.getCanvasHeight();
        int frameWidth = model.getFrameWidth();
        int frameHeight = model.getFrameHeight();
        if (model.getFrameRotation() == Rotation.ROTATION_270
                || model.getFrameRotation() == Rotation.ROTATION_90) {
            glViewWidth = model.getCanvasHeight();
            glViewHeight = model.getCanvasWidth();
        }
        float displaySRatio = glViewWidth / frameWidth;
        float displayLRatio = glViewHeight / frameHeight;
        float max = Math.max(displaySRatio, displayLRatio);

        int scaleWidth = Math.round(frameWidth * max);
        int scaleHeight = Math.round(frameHeight * max);

        float ratioWidth = scaleWidth / glViewWidth;
        float ratioHeight = scaleHeight / glViewHeight;

        // copy so that halving for the PIP layer below does not modify the shared CUBE array
        float[] bgVertex = new float[]{
                VertexCoordinates.CUBE[0], VertexCoordinates.CUBE[1],
                VertexCoordinates.CUBE[2], VertexCoordinates.CUBE[3],
                VertexCoordinates.CUBE[4], VertexCoordinates.CUBE[5],
                VertexCoordinates.CUBE[6], VertexCoordinates.CUBE[7],
        };
        float[] bgTexture = TextureRotationUtil.getRotation(model.isFrameIsRotated() ? Rotation.NORMAL : model.getFrameRotation(),
                model.isFlipHorizonal(), model.isFlipVertical());

        if (model.getScaleType() == RenderStrategyModel.ScaleType.CENTER_CROP) {
            // Same offset formula as updateCoordinates, written as half of the remainder.
            float distHorizontal = 0.5f * (1 - 1 / ratioWidth);
            float distVertical = 0.5f * (1 - 1 / ratioHeight);
            bgTexture = new float[]{
                    addDistance(bgTexture[0], distHorizontal), addDistance(bgTexture[1], distVertical),
                    addDistance(bgTexture[2], distHorizontal), addDistance(bgTexture[3], distVertical),
                    addDistance(bgTexture[4], distHorizontal), addDistance(bgTexture[5], distVertical),
                    addDistance(bgTexture[6], distHorizontal), addDistance(bgTexture[7], distVertical),
            };
        } else {
            // Non-crop: x divided by ratioHeight and y by ratioWidth, shrinking the quad because
            // both cover ratios are at least about 1.
            bgVertex = new float[]{
                    VertexCoordinates.CUBE[0] / ratioHeight, VertexCoordinates.CUBE[1] / ratioWidth,
                    VertexCoordinates.CUBE[2] / ratioHeight, VertexCoordinates.CUBE[3] / ratioWidth,
                    VertexCoordinates.CUBE[4] / ratioHeight, VertexCoordinates.CUBE[5] / ratioWidth,
                    VertexCoordinates.CUBE[6] / ratioHeight, VertexCoordinates.CUBE[7] / ratioWidth,
            };
        }

        ((Buffer) bgGlViewVertex.put(bgVertex)).position(0);
        ((Buffer) bgGlViewTexture.put(bgTexture)).position(0);

        // Halving runs after the background buffers are filled; put copies the array values, so
        // the background keeps the unscaled coordinates. A crop range 0.219..0.781 becomes
        // 0.109..0.391, so the inset samples a region near the low-coordinate corner of the frame.
        int scaleRatio = 2;
        for (int i = 0; i < bgVertex.length; i++) {
            bgVertex[i] = bgVertex[i] / scaleRatio;
            bgTexture[i] = bgTexture[i] / scaleRatio;
        }
        ((Buffer) pipGlViewVertex.put(bgVertex)).position(0);
        ((Buffer) pipGlViewTexture.put(bgTexture)).position(0);
    }

    /**
     * A coordinate of exactly 0 becomes the offset and every other value becomes 1 minus it; with
     * offset 0.219, 0 maps to 0.219 and 1 to 0.781.
     */
    private static float addDistance(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }
}
