/*
 * Converts the adapter's own animation model objects into the map SDK's animation classes. convert
 * reads the model's type tag, casts to the matching model subclass and hands it to a per-kind
 * helper. Each helper builds the SDK animation from the kind-specific parameters, then copies
 * duration, interpolator and listener through applyCommon. Sets are handled by convertSet, which
 * calls convert again for each child, so sets can nest. A null input or an unhandled type gives
 * null instead of an exception.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.android.paladin.Paladin;
import com.meituan.qcs.android.map.model.animation.AlphaAnimation2;
import com.meituan.qcs.android.map.model.animation.EmergeAnimation2;
import com.meituan.qcs.android.map.model.animation.RotateAnimation2;
import com.meituan.qcs.android.map.model.animation.ScaleAnimation2;
import com.meituan.qcs.android.map.model.animation.SetAnimation;
import com.meituan.qcs.android.map.model.animation.TranslateAnimation2;
import com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet;
import com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation;

import java.util.List;

final class AnimationConverter {
    static {
        // Runs once when the class is loaded and registers it under a fixed key.
        Paladin.register("db4d0797fa443c41dce4c28983895e04");
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private AnimationConverter() {
        super();
    }

    /**
     * Entry point for every conversion, including the children of a set; returns null for null
     * input or for a type tag not listed in the switch.
     */
    static Animation convert(com.meituan.qcs.android.map.model.animation.Animation animation) {
        Animation converted = null;

        if (animation != null) {
            // Each cast relies on getType agreeing with the object's real subclass; a model object
            // reporting, say, ALPHA while not being an AlphaAnimation2 throws ClassCastException
            // here.
            switch (animation.getType()) {
                case ALPHA:
                    converted = convertAlpha((AlphaAnimation2) animation);
                    break;
                case ROTATE:
                    converted = convertRotate((RotateAnimation2) animation);
                    break;
                case SCALE:
                    converted = convertScale((ScaleAnimation2) animation);
                    break;
                case TRANSLATE:
                    converted = convertTranslate((TranslateAnimation2) animation);
                    break;
                case EMERGE:
                    converted = convertEmerge((EmergeAnimation2) animation);
                    break;
                case SET:
                    converted = convertSet((SetAnimation) animation);
                    break;
                // Unhandled types leave converted null, and convertSet then skips that child.
                default:
                    break;
            }
        }

        return converted;
    }

    /**
     * Builds an SDK set from the model set's children, copying the set's own interpolator and
     * listener; the set's duration depends on flag bit 2.
     */
    private static AnimationSet convertSet(SetAnimation setAnimation) {
        AnimationSet converted = null;

        if (setAnimation != null) {
            converted = new AnimationSet(setAnimation.isFillAfter());

            long maxDuration = 0;
            int flags = setAnimation.getFlags();
            List<com.meituan.qcs.android.map.model.animation.Animation> animations = setAnimation.getAnimations();
            if (animations != null) {
                for (com.meituan.qcs.android.map.model.animation.Animation animation : animations) {
                    // Goes back through convert, so a child that is itself a SetAnimation is
                    // converted recursively.
                    Animation a = convert(animation);
                    if (a != null) {
                        // Flag bit 1 makes the set's interpolator replace each child's own, which
                        // applyCommon has already copied during convert.
                        if ((flags & 1) == 1) {
                            a.setInterpolator(setAnimation.getInterpolator());
                        }

                        converted.addAnimation(a);

                        // The longest child duration is read from the model child, and children
                        // that converted to null do not count toward it.
                        if (animation.getDuration() > maxDuration) {
                            maxDuration = animation.getDuration();
                        }
                    }
                }
            }
            // 时长需要做特殊处理
            converted.setInterpolator(setAnimation.getInterpolator());
            // Flag bit 2 selects the set's own duration; otherwise the longest child wins, e.g.
            // children of 300 and 500 with flags 0 give 500, while flags 2 or 3 give
            // setAnimation.getDuration(). An empty or null child list without bit 2 gives 0.
            if ((flags & 2) == 2) {
                converted.setDuration(setAnimation.getDuration());
            } else {
                converted.setDuration(maxDuration);
            }

            // The model listener is captured here, so the SDK callbacks forward to this listener
            // instance; one set later on the model is not seen.
            final  com.meituan.qcs.android.map.model.animation.Animation.AnimationListener2 listener = setAnimation.getListener();
            if (listener != null) {
                converted.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        listener.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd() {
                        listener.onAnimationEnd();
                    }
                });
            }
        }

        return converted;
    }

    private static AlphaAnimation convertAlpha(AlphaAnimation2 alpha) {
        AlphaAnimation converted = null;
        if (alpha != null) {
            // The from and to values go to the SDK constructor in the same order.
            converted = new AlphaAnimation(alpha.getFrom(), alpha.getTo());
            applyCommon(alpha, converted);
        }
        return converted;
    }

    private static RotateAnimation convertRotate(RotateAnimation2 rotate) {
        RotateAnimation converted = null;
        if (rotate != null) {
            // Passes from and to degrees followed by the pivot's x, y and z coordinates.
            converted = new RotateAnimation(rotate.getFromDegree(), rotate.getToDegree(), rotate.getPivotX(), rotate.getPivotY(), rotate.getPivotZ());
            applyCommon(rotate, converted);
        }
        return converted;
    }

    private static ScaleAnimation convertScale(ScaleAnimation2 scale) {
        ScaleAnimation converted = null;
        if (scale != null) {
            converted = new ScaleAnimation(scale.getFromX(), scale.getFromY(), scale.getToX(), scale.getToY());
            applyCommon(scale, converted);
        }
        return converted;
    }

    private static TranslateAnimation convertTranslate(TranslateAnimation2 translate) {
        TranslateAnimation converted = null;
        if (translate != null) {
            // The target position is converted to the SDK's LatLng type before the SDK animation
            // is built.
            converted = new TranslateAnimation(MapConverter.toLatLng(translate.getTarget()));
            applyCommon(translate, converted);
        }
        return converted;
    }

    private static EmergeAnimation convertEmerge(EmergeAnimation2 emerge) {
        EmergeAnimation converted = null;
        if (emerge != null) {
            // The center is converted to the SDK's LatLng, like the translate target.
            converted = new EmergeAnimation(MapConverter.toLatLng(emerge.getCenter()));
            applyCommon(emerge, converted);
        }
        return converted;
    }

    /**
     * Copies the settings every kind shares; each helper calls it after building its SDK object,
     * and convertSet may later overwrite the interpolator.
     */
    private static void applyCommon(com.meituan.qcs.android.map.model.animation.Animation source, Animation target) {
        target.setDuration(source.getDuration());
        target.setInterpolator(source.getInterpolator());
        final com.meituan.qcs.android.map.model.animation.Animation.AnimationListener2 listener = source.getListener();
        if (listener != null) {
            // Wraps the model listener so SDK start and end callbacks reach it; no listener is set
            // when the model has none.
            target.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd() {
                    listener.onAnimationEnd();
                }
            });
        }
    }
}
