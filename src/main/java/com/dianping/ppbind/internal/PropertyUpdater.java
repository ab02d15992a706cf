/*
 * Applies one bound property value to an Android view. The incoming name is normalised by the
 * static helper and looked up in PropertyEnum. Known names go to a matching ViewWrapper setter,
 * and several names share one setter. Names that don't resolve, and enum constants with no case
 * here, are instead handed as a one-entry map to views implementing IXpBinderProperty, posted onto
 * the UI thread of the host's Activity. When neither path applies, the call does nothing.
 */
package com.dianping.ppbind.internal;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.bindingx.core.e;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.xpbinderagent.IXpBinderProperty;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class PropertyUpdater {

    /**
     * Set once in the static initialiser and holds no state of its own, so every setProperty call
     * shares it and relies on it being non-null.
     */
    private static IPropertyNameHelper helper;

    static {
        b.a("3d1550053e3533d6900d22cfe504611c");
        helper = new IPropertyNameHelper() {
            @Override
            public String propertyConvert(String key) {
                // Keeps only the piece after the first dot, e.g. "transform.rotateX" becomes
                // "rotateX"; with more dots, as in "a.b.c", only "b" survives.
                if (key.contains(".")) {
                    key = key.split("\\.")[1];
                }
                // Strips every hyphen, so "background-color" becomes "backgroundcolor", which
                // matches the lowercase backgroundcolor constant handled below.
                if (key.contains("-")) {
                    return key.replace("-", "");
                }
                return key;
            }
        };
    }

    /**
     * This method posts only the IXpBinderProperty fallback to the UI thread itself; the
     * ViewWrapper setters are called directly on the current thread.
     */
    public static void setProperty(@NonNull final View targetView,
                                   @NonNull final Object value,
                                   @NonNull final String propertyName,
                                   @NonNull final e.b option,
                                   @NonNull final Map<String, Object> params,
                                   @NonNull final PCSHost host) {

        PropertyEnum property = null;
        // Any exception, whether valueOf rejecting an unknown name or the conversion itself
        // throwing, is swallowed and leaves property null, which routes to the fallback below.
        try {
            property = PropertyEnum.valueOf(helper.propertyConvert(propertyName));
        } catch (Exception e) {
            // do nothing
        }
        // 属性名未知
        if (property == null && targetView instanceof IXpBinderProperty) {
            // The map keeps the original, unconverted propertyName, so the view receives e.g.
            // "background-color" rather than "backgroundcolor".
            final Map map = new HashMap();
            map.put(propertyName, value);

            // Without an Activity context there is no runOnUiThread available here, so the update
            // is dropped without any notice.
            if (host.getContext() instanceof Activity) {
                ((Activity) host.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((IXpBinderProperty) targetView).setxpbProperty(map);
                    }
                });
            }
        } else if (property != null) {
            switch (property) {
                case translate:
                    ViewWrapper.setTranslate(targetView, value, params, option, host);
                    break;
                case translateX:
                    ViewWrapper.setTranslateX(targetView, value, params, option, host);
                    break;
                case translateY:
                    ViewWrapper.setTranslateY(targetView, value, params, option, host);
                    break;
                // rotate and rotateZ are both applied through setRotate.
                case rotate:
                    ViewWrapper.setRotate(targetView, value, params, option, host);
                    break;
                case rotateZ:
                    ViewWrapper.setRotate(targetView, value, params, option, host);
                    break;
                case rotateX:
                    ViewWrapper.setRotateX(targetView, value, params, option, host);
                    break;
                case rotateY:
                    ViewWrapper.setRotateY(targetView, value, params, option, host);
                    break;
                case scale:
                    ViewWrapper.setScale(targetView, value, params, option, host);
                    break;
                case scaleX:
                    ViewWrapper.setScaleX(targetView, value, params, option, host);
                    break;
                case scaleY:
                    ViewWrapper.setScaleY(targetView, value, params, option, host);
                    break;
                case width:
                    ViewWrapper.setWidth(targetView, value, params, option, host);
                    break;
                case height:
                    ViewWrapper.setHeight(targetView, value, params, option, host);
                    break;
                case x:
                    ViewWrapper.setX(targetView, value, params, option, host);
                    break;
                case y:
                    ViewWrapper.setY(targetView, value, params, option, host);
                    break;
                // Both spellings reach one setter; the lowercase one is what a hyphenated
                // "background-color" converts to.
                case backgroundColor:
                    ViewWrapper.setBackgroundColor(targetView, value, params, option, host);
                    break;
                case backgroundcolor:
                    ViewWrapper.setBackgroundColor(targetView, value, params, option, host);
                    break;
                case color:
                    ViewWrapper.setColor(targetView, value, params, option, host);
                    break;
                case contentOffset:
                    ViewWrapper.setContentOffset(targetView, value, params, option, host);
                    break;
                case contentOffsetX:
                    ViewWrapper.setContentOffsetX(targetView, value, params, option, host);
                    break;
                case contentOffsetY:
                    ViewWrapper.setContentOffsetY(targetView, value, params, option, host);
                    break;
                case text:
                    ViewWrapper.setText(targetView, value, params, option, host);
                    break;
                // Unlike the other setters, setHidden is not given the option argument.
                case hidden:
                    ViewWrapper.setHidden(targetView, value, params, host);
                    break;
                case borderColor:
                    ViewWrapper.setBorderColor(targetView, value, params, option, host);
                    break;
                case borderWidth:
                    ViewWrapper.setBorderWidth(targetView, value, params, option, host);
                    break;
                // alpha and opacity are aliases that both go to setOpacity.
                case alpha:
                    ViewWrapper.setOpacity(targetView, value, params, option, host);
                    break;
                case opacity:
                    ViewWrapper.setOpacity(targetView, value, params, option, host);
                    break;
                // top and left reuse the y and x setters, while right and bottom have their own
                // setters.
                case top:
                    ViewWrapper.setY(targetView, value, params, option, host);
                    break;
                case left:
                    ViewWrapper.setX(targetView, value, params, option, host);
                    break;
                case right:
                    ViewWrapper.setRight(targetView, value, params, option, host);
                    break;
                case bottom:
                    ViewWrapper.setBottom(targetView, value, params, option, host);
                    break;
                case showkeyboard:
                    ViewWrapper.showKeyboard(targetView, value, params, option, host);
                    break;
                case cornerRadius:
                    ViewWrapper.setCornerRadius(targetView, value, params, option, host);
                    break;
                case corner4Radius:
                    ViewWrapper.setCorner4Radius(targetView, value, params, option, host);
                    break;
                case cursorIndex:
                    ViewWrapper.setCursorIndex(targetView, value, params, option, host);
                    break;
                case imageUrl:
                    ViewWrapper.setImageUrl(targetView, value, params, option, host);
                    break;
                case secureTextEntry:
                    ViewWrapper.setSecureTextEntry(targetView, value, params, option, host);
                    break;
                // Reached by PropertyEnum constants with no case above; they are handled exactly
                // like unknown names.
                default:
                    if (targetView instanceof IXpBinderProperty) {
                        final Map map = new HashMap();
                        map.put(propertyName, value);

                        if (host.getContext() instanceof Activity) {
                            ((Activity) host.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((IXpBinderProperty) targetView).setxpbProperty(map);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }
}
