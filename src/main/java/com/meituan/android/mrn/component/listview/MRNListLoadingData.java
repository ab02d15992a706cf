/*
 * Turns a JavaScript options map into the images and animation used by a pull-to-refresh header.
 * The static build method reads four lists of drawable resource names, one for each header phase:
 * first pull, pulled past full size, refreshing, and completed. A single name becomes a plain
 * drawable, and several names become a frame animation. It also reads an optional size in dp and
 * an optional flag for an endless rotation. Any key that is absent keeps its default: null
 * drawables, a 40 dp square, and no rotation. The result is only read through getters afterwards.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class MRNListLoadingData {

    private Drawable down1Drawable;
    private Drawable down2Drawable;
    private Drawable refreshingDrawable;
    private Drawable completedDrawable;
    private RotateAnimation refreshingRotateAnimation;

    /**
     * Held in pixels, not dp; both start at 40 dp converted when the class is loaded.
     */
    private int drawableWidth = DP_DEFAULT_HEIGHT;
    private int drawableHeight = DP_DEFAULT_HEIGHT;

    public static final String DOWN1_DRAWABLES = "down1Drawables";
    public static final String DOWN2_DRAWABLES = "down2Drawables";
    public static final String REFRESHING_DRAWABLES = "refreshingDrawables";
    public static final String COMPLETED_DRAWABLES = "completedDrawables";
    public static final String DRAWABLE_WIDTH = "drawableWidth";
    public static final String DRAWABLE_HEIGHT = "drawableHeight";
    public static final String IS_REFRESHING_ROTATE = "isRefreshingRotate";

    public static final int DP_DEFAULT_HEIGHT_DP = 40;

    static {
        PaladinResources.register("30c592316ab08ba790dd69c18193edf0");
    }

    public static final int DP_DEFAULT_HEIGHT = (int)PixelUtil.toPixelFromDIP(40);

    /**
     * Every frame of a built frame animation gets this duration, so three names make a 300 ms
     * cycle.
     */
    public static final int DEFAULT_ANIM_DURATION = 100; // 默认每个Drawable的时间100ms
    public static final int DEFAULT_RATATE_ANIM_DURATION = 800; // 默认旋转一圈时间 800ms

    public static MRNListLoadingData build(Context context, ReadableMap loadingDataParams){
        MRNListLoadingData data = new MRNListLoadingData();
        // With no options map, every drawable and the rotation stay null and the size stays at the
        // 40 dp default.
        if(loadingDataParams == null)
            return data;
        data.down1Drawable = buildDrawable(context, loadingDataParams, DOWN1_DRAWABLES, false);
        data.down2Drawable = buildDrawable(context, loadingDataParams, DOWN2_DRAWABLES, false);
        // Only the refreshing frames loop; the other three lists play once and stop on their last
        // frame.
        data.refreshingDrawable = buildDrawable(context, loadingDataParams, REFRESHING_DRAWABLES, true);
        data.completedDrawable = buildDrawable(context, loadingDataParams, COMPLETED_DRAWABLES, false);
        // The literal keys match DRAWABLE_WIDTH and DRAWABLE_HEIGHT. Values are read as integer dp
        // and converted, so 50 becomes 50 dp in pixels.
        if(loadingDataParams.hasKey("drawableWidth")) {
            data.drawableWidth = (int)PixelUtil.toPixelFromDIP(loadingDataParams.getInt(DRAWABLE_WIDTH));
        }
        if(loadingDataParams.hasKey("drawableHeight")) {
            data.drawableHeight = (int)PixelUtil.toPixelFromDIP(loadingDataParams.getInt(DRAWABLE_HEIGHT));
        }
        boolean  isRefreshingRotate = loadingDataParams.hasKey(IS_REFRESHING_ROTATE) ? loadingDataParams.getBoolean(IS_REFRESHING_ROTATE) : false;
        if(isRefreshingRotate) {
            // A full turn around the image's own center, taking 800 ms at constant speed.
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(DEFAULT_RATATE_ANIM_DURATION);
            animation.setInterpolator(new LinearInterpolator());
            // -1 is RotateAnimation.INFINITE, so the spin runs until the view clears it.
            animation.setRepeatCount(-1);
            data.refreshingRotateAnimation = animation;
        }
        return data;
    }

    /**
     * Returns null when the key is absent, its array is null, or the array is empty. Each element
     * must be a string, or the copy into String[] throws ArrayStoreException.
     */
    private static Drawable buildDrawable(Context context, ReadableMap loadingDataParams ,String key, boolean isLoop){
        if(loadingDataParams.hasKey(key)) {
            ReadableArray array = loadingDataParams.getArray(key);
            if(array != null) {
                ArrayList<Object> drawableNameList = array.toArrayList();
                String[] drawableNames = drawableNameList.toArray(new String[]{});
                if (drawableNames != null && drawableNames.length > 0) {
                    // One name yields that drawable alone, which may be null if the resource is
                    // missing. Two or more yield a frame animation.
                    if (drawableNames.length == 1) {
                        return getDrawableByName(context, drawableNames[0]);
                    } else {
                        AnimationDrawable animationDrawable = new AnimationDrawable();
                        animationDrawable.setOneShot(!isLoop);
                        for (String drawableName : drawableNames) {
                            Drawable drawable = getDrawableByName(context, drawableName);
                            // Names that fail to load are skipped, so an animation can end up with
                            // fewer frames than names, or with none at all.
                            if (drawable != null)
                                animationDrawable.addFrame(drawable, DEFAULT_ANIM_DURATION);
                        }
                        return animationDrawable;
                    }
                }
            }
        }
        return null;
    }

    private static Drawable getDrawableByName(Context context, String drawableName){
        // Resolves the name against the app's drawable resources; a name that does not resolve
        // fails in getDrawable below.
        int drawableId = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, drawableName);
        Drawable drawable = null;
        try {
            drawable = context.getResources().getDrawable(drawableId);
        } catch (Resources.NotFoundException e) {
            // A missing resource is logged and the method returns null instead of throwing.
            e.printStackTrace();
        }
        return drawable;
    }

    public Drawable getDown1Drawable() {
        return down1Drawable;
    }

    public Drawable getDown2Drawable() {
        return down2Drawable;
    }

    public Drawable getRefreshingDrawable() {
        return refreshingDrawable;
    }

    public Drawable getCompletedDrawable() {
        return completedDrawable;
    }

    public RotateAnimation getRefreshingRotateAnimation() {
        return refreshingRotateAnimation;
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    /**
     * True only when the completed list had two or more names, because only then is a frame
     * animation built.
     */
    public boolean isCompletedDrawableHasAnimation(){
        if(completedDrawable != null && completedDrawable instanceof AnimationDrawable)
            return true;
        return false;
    }
}
