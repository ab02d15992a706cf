/*
 * Applies animated property values to Android views and mirrors them into the PicassoModel stored
 * in each view's R.id.id_picasso_model tag. Each public setter has the same shape: it checks the
 * runtime type of the incoming value (Double, String, Integer or ArrayList), drops anything else,
 * wraps the view change in a Runnable for runInUi, and most then write the raw value into the
 * tagged model. Lengths and positions go through translator.webToNative before reaching the view,
 * while the model keeps the untranslated number. Angles, scales and alpha are applied unchanged.
 * runInUi only delivers work when the host's context is an Activity.
 */
package com.dianping.ppbind.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.dianping.dppos.R;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.ImageModel;
import com.dianping.picasso.model.InputModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.view.PicassoImageView;
import com.dianping.picasso.view.PicassoInputView;
import com.dianping.picasso.view.scroller.PicassoScrollView;
import com.dianping.picassocontroller.vc.PCSHost;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Map;

public class ViewWrapper {
    static {
        b.a("307140a73a8033151d56045dca15f326");
    }

    /**
     * Reads the model tag. It returns null when the view is null or when the tag is missing or is
     * some other type. Callers that dereference the result directly depend on the tag being set.
     */
    private static PicassoModel getModel(View view) {
        if (view != null) {
            Object tag = view.getTag(R.id.id_picasso_model);
            if (tag instanceof PicassoModel) {
                return (PicassoModel) tag;
            }
        }
        return null;
    }

    /**
     * translate动画
     */
    public static void setTranslate(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // Takes a list of at least two entries as x then y, so [10.0, 20.0] moves by 10 and 20
        // after translation. A bare Double moves both axes by the same amount. Any other shape, or
        // a list whose first two entries are not both Double, does nothing.
        if (WebValue instanceof ArrayList && ((ArrayList<Object>) WebValue).size() >= 2) {
            final ArrayList<Object> webValue = (ArrayList<Object>) WebValue;
            if (webValue.get(0) instanceof Double && webValue.get(1) instanceof Double) {
                double x = (double) webValue.get(0);
                double y = (double) webValue.get(1);
                runInUi(host, new Runnable() {
                    @Override
                    public void run() {
                        // Both axes are converted inside the Runnable, so the conversion happens
                        // on the UI thread whenever runInUi delivers it.
                        targetView.setTranslationX((float) translator.webToNative(x));
                        targetView.setTranslationY((float) translator.webToNative(y));
                    }
                });
                // The model is updated on the calling thread straight away. The view update is
                // posted, so until it runs the model can already hold the new value.
                Object obj = targetView.getTag(R.id.id_picasso_model);
                if (obj instanceof PicassoModel) {
                    PicassoModel model = (PicassoModel) obj;
                    // The model stores the raw web value in x and y, not the translated pixels and
                    // not a translation offset.
                    model.x = (float) x;
                    model.y = (float) y;
                }
            }
        } else if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationX((float) translator.webToNative(md));
                    targetView.setTranslationY((float) translator.webToNative(md));
                }
            });
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) obj;
                model.x = (float) md;
                model.y = (float) md;
            }
        }
    }

    /**
     * translateX动画
     */
    public static void setTranslateX(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // Only a Double is accepted. Integers or strings are ignored without any effect on the
        // view or the model.
        if (WebValue instanceof Double) {
            double mD = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationX((float) translator.webToNative(mD));
                }
            });
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) obj;
                model.x = (float) mD;
            }
        }
    }

    /**
     * translateY动画
     */
    public static void setTranslateY(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double mD = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationY((float) translator.webToNative(mD));
                }
            });
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) obj;
                model.y = (float) mD;
            }
        }
    }

    /**
     * rotate动画
     */
    public static void setRotate(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // The angle is passed to setRotation unchanged, with no translation step, so 90.0 means 90
        // degrees. Rotation is not written back to the model.
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setRotation((float) md);
                }
            });
        }
    }

    /**
     * Rotates about the horizontal axis. The value is applied as is, and no model field is
     * updated.
     */
    public static void setRotateX(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setRotationX((float) md);
                }
            });
        }
    }

    /**
     * Rotates about the vertical axis in the same way as setRotateX. The model is left untouched.
     */
    public static void setRotateY(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setRotationY((float) md);
                }
            });
        }
    }

    /**
     * scale动画
     */
    public static void setScale(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // Scale factors are not translated: [2.0, 0.5] doubles the width and halves the height. A
        // single Double scales both axes evenly. Scale is not written to the model.
        if (WebValue instanceof ArrayList && ((ArrayList<Object>) WebValue).size() >= 2) {
            final ArrayList<Object> webValue = (ArrayList<Object>) WebValue;
            if (webValue.get(0) instanceof Double && webValue.get(1) instanceof Double) {
                double x = (double) webValue.get(0);
                double y = (double) webValue.get(1);
                runInUi(host, new Runnable() {
                    @Override
                    public void run() {
                        targetView.setScaleX((float) x);
                        targetView.setScaleY((float) y);
                    }
                });
            }
        } else if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleX((float) md);
                    targetView.setScaleY((float) md);
                }
            });
        }
    }

    /**
     * ScaleX动画
     */
    public static void setScaleX(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleX((float) md);
                }
            });
        }
    }

    /**
     * ScaleY动画
     */
    public static void setScaleY(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleY((float) md);
                }
            });
        }
    }

    /**
     * Rewrites layoutParams.width instead of transforming the view, so the layout pass runs again
     * and siblings may move. The translated value is truncated by the int cast; for example, 99.7
     * becomes 99.
     */
    public static void setWidth(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                // getLayoutParams is assumed to be non-null here. The same params object is
                // modified and then set back, which is what triggers a new layout.
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                layoutParams.width = (int) translator.webToNative(mD);
                targetView.setLayoutParams(layoutParams);
            }
        });
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            model.width = (float) mD;
        }
    }

    /**
     * Same as setWidth but for the height. The model keeps the raw web height, not the truncated
     * pixel value.
     */
    public static void setHeight(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                layoutParams.height = (int) translator.webToNative(mD);
                targetView.setLayoutParams(layoutParams);
            }
        });
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            model.height = (float) mD;
        }
    }

    /**
     * Position is set through leftMargin. That only takes effect when the params are
     * MarginLayoutParams; otherwise the view is left alone, but the model's x is still updated
     * below.
     */
    public static void setX(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) translator.webToNative(mD);
                    targetView.setLayoutParams(layoutParams);
                }
            }
        });
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            model.x = (float) mD;
        }
    }

    /**
     * Places the right edge at the given value: leftMargin = translated value minus the current
     * pixel width. For example, 300 px with a width of 80 px gives a leftMargin of 220. getWidth
     * is read when the Runnable runs, so it reflects the last layout.
     */
    public static void setRight(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) translator.webToNative(mD) - targetView.getWidth();
                    targetView.setLayoutParams(layoutParams);
                }
            }
        });
        // The model's x receives the raw right-edge value itself, not the derived left position.
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            model.x = (float) mD;
        }
    }

    /**
     * Places the bottom edge at the given value: topMargin = translated value minus the current
     * pixel height.
     */
    public static void setBottom(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) translator.webToNative(mD) - targetView.getHeight();
                    targetView.setLayoutParams(layoutParams);
                }
            }
        });
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            // The model's y is computed in web units by converting the view's pixel height back
            // through nativeToWeb. For example, a bottom of 100 with a height that maps back to 30
            // stores y = 70. getHeight is read on the calling thread here, not inside the
            // Runnable.
            model.y = (float) (mD - translator.nativeToWeb(targetView.getHeight()));
        }
    }

    /**
     * showKeyboard
     */
    public static void showKeyboard(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // Doubles are turned into strings so both forms share one comparison: 1.0 becomes "1.0"
        // and 0.0 becomes "0.0". Any other number, such as 2.0, becomes "2.0", which matches no
        // branch and does nothing.
        if (WebValue instanceof Double) {
            WebValue = "" + (Double) WebValue;
        }
        if (!(WebValue instanceof String)) {
            return;
        }
        final String value = (String) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                if (value.equals("true") || value.equals("1.0")) { //1.0 is the string form of a Double WebValue
                    // The host context is checked again inside the Runnable. It is also used to
                    // look up the input method service, which is cast without a null check.
                    if (host.getContext() != null) {
                        ((InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(targetView, 0x0002); //InputMethodManager.SHOW_FORCED
                    }
                } else if (value.equals("false") || value.equals("0.0")) { //0.0 is the string form of a Double WebValue
                    if (host.getContext() != null) {
                        ((InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(targetView.getWindowToken(), 0);
                    }
                }
            }
        });
    }


    /**
     * Mirror of setX for the vertical axis, using topMargin. The translated value is truncated to
     * an int.
     */
    public static void setY(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) translator.webToNative(mD);
                    targetView.setLayoutParams(layoutParams);
                }
            }
        });
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            model.y = (float) mD;
        }
    }

    /**
     * Unlike the other setters, this takes no translator, because it only handles flags. "true" or
     * 1.0 hides the view, and "false" or 0.0 shows it; any other string changes neither the view
     * nor the model.
     */
    public static void setHidden(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            WebValue = "" + (Double) WebValue;
        }
        if (!(WebValue instanceof String)) {
            return;
        }
        final String value = (String) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                if (value.compareTo("true") == 0 || value.compareTo("1.0") == 0) { //1.0 is the string form of a Double WebValue
                    // INVISIBLE keeps the view's layout space, so hiding does not shift its
                    // siblings the way GONE would.
                    targetView.setVisibility(View.INVISIBLE);
                } else if (value.compareTo("false") == 0 || value.compareTo("0.0") == 0) { //0.0 is the string form of a Double WebValue
                    targetView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The model's hidden flag is set with the same string tests as the view branch. This keeps
        // the two in step except for the timing gap caused by posting.
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            if (value.compareTo("true") == 0 || value.compareTo("1.0") == 0) { //1.0 is the string form of a Double WebValue
                ((PicassoModel) obj).hidden = true;
            } else if (value.compareTo("false") == 0 || value.compareTo("0.0") == 0) { //0.0 is the string form of a Double WebValue
                ((PicassoModel) obj).hidden = false;
            }
        }
    }

    /**
     * backgroundColor
     */
    public static void setBackgroundColor(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // A color arrives either as a string, which PicassoUtils.isValidColor must accept before
        // Color.parseColor runs, or as a packed ARGB Integer. Anything else returns early, before
        // any view or model change.
        final int value;
        if (WebValue instanceof String) {
            String webValue = (String) WebValue;
            if (!PicassoUtils.isValidColor(webValue)) {
                return;
            }
            value = Color.parseColor(webValue);
        } else if (WebValue instanceof Integer) {
            value = (int) WebValue;
        } else {
            return;
        }
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                // The background is only recolored when it is a GradientDrawable and the view
                // carries a model. In every case the same drawable is set back on the view.
                Drawable drawable = targetView.getBackground();
                Object obj = targetView.getTag(R.id.id_picasso_model);
                if (drawable instanceof GradientDrawable && obj instanceof PicassoModel) {
                    ((GradientDrawable) drawable).setColor(value);
                    PicassoModel model = (PicassoModel) obj;
                    // When the model holds a valid start and end color, a two-color gradient
                    // replaces the solid color set just above. model.orientation is used as an
                    // index into GradientDrawable.Orientation.values().
                    if (PicassoUtils.isValidColor(model.startColor) && PicassoUtils.isValidColor(model.endColor)) {
                        ((GradientDrawable) drawable).setColors(new int[]{Color.parseColor(model.startColor), Color.parseColor(model.endColor)});
                        ((GradientDrawable) drawable).setOrientation(GradientDrawable.Orientation.values()[model.orientation]);
                    }
                }
                targetView.setBackgroundDrawable(drawable);
            }
        });
        try {
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof PicassoModel) {
                ((PicassoModel) obj).backgroundColor = "#" + Integer.toHexString(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same color input as setBackgroundColor. The text color is applied only to a
     * TextView, but a TextModel tag is updated whatever the view type.
     */
    public static void setColor(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        final int value;
        if (WebValue instanceof String) {
            String webValue = (String) WebValue;
            if (!PicassoUtils.isValidColor(webValue)) {
                return;
            }
            value = Color.parseColor(webValue);
        } else if (WebValue instanceof Integer) {
            value = (int) WebValue;
        } else {
            return;
        }
        if (targetView instanceof TextView) {
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    ((TextView) targetView).setTextColor(value);
                }
            });
        }
        try {
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof TextModel) {
                ((TextModel) obj).textColor = "#" + Integer.toHexString(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * contentOffset
     */
    public static void setContentOffset(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // A list must hold exactly two entries, x then y, and the entries are cast to double
        // without a type check. A single Double scrolls both axes by the same translated amount.
        if (WebValue instanceof ArrayList) {
            final ArrayList<Object> valueList = (ArrayList<Object>) WebValue;
            if (valueList.size() == 2) {
                double x = (double) valueList.get(0);
                double y = (double) valueList.get(1);
                runInUi(host, new Runnable() {
                    @Override
                    public void run() {
                        // setScrollX and setScrollY move the view's content, not the view. The
                        // values are truncated to ints after translation, and nothing is recorded
                        // in the model.
                        targetView.setScrollX((int) translator.webToNative(x));
                        targetView.setScrollY((int) translator.webToNative(y));
                    }
                });
            }
        } else if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScrollX((int) translator.webToNative(md));
                    targetView.setScrollY((int) translator.webToNative(md));
                }
            });
        }
    }

    /**
     * contentOffsetX
     */
    public static void setContentOffsetX(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    // A PicassoScrollView is scrolled through its inner view with a y of 0 and
                    // true as the third argument. Any other view only has its scrollX set.
                    int contentOffsetX = (int) translator.webToNative(md);
                    if (targetView instanceof PicassoScrollView) {
                        ((PicassoScrollView) targetView).getInnerView().setContentOffset(contentOffsetX, 0, true);
                    } else {
                        targetView.setScrollX(contentOffsetX);
                    }
                }
            });
        }
    }

    /**
     * Scrolls vertically through setScrollY for every view type. There is no PicassoScrollView
     * branch as in the X setter.
     */
    public static void setContentOffsetY(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        if (WebValue instanceof Double) {
            double md = (Double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScrollY((int) translator.webToNative(md));
                }
            });
        }
    }

    /**
     * text
     */
    public static void setText(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // A Double is shown in Java's double form, so 5.0 shows "5.0". Any other type, including
        // null, falls through and sets empty text.
        String value = "";
        if (WebValue instanceof Double) {
            value = String.valueOf(WebValue);
        } else if (WebValue instanceof String) {
            value = (String) WebValue;
        }
        final String finalValue = value;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                // Text is set only on a TextView. For a PicassoInputView, the cursor is then moved
                // to the end of the new text; the try keeps a failure there from escaping the
                // Runnable.
                if (targetView instanceof TextView) {
                    ((TextView) targetView).setText(finalValue);
                }
                if (targetView instanceof PicassoInputView) {
                    try {
                        int pos = ((PicassoInputView) targetView).getText().length();
                        ((PicassoInputView) targetView).setSelection(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        try {
            Object obj = targetView.getTag(R.id.id_picasso_model);
            // The model stores the same string that was shown, including the empty result for an
            // unsupported input type.
            if (obj instanceof TextModel) {
                ((TextModel) obj).text = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * borderColor
     */
    public static void setBorderColor(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        final int value;
        if (WebValue instanceof String) {
            String webValue = (String) WebValue;
            if (!PicassoUtils.isValidColor(webValue)) {
                return;
            }
            value = Color.parseColor(webValue);
        } else if (WebValue instanceof Integer) {
            value = (int) WebValue;
        } else {
            return;
        }
        // The stroke width is taken from the model's current borderWidth through getModel, so the
        // border width should already be set before the color. The stroke is only changed on a
        // GradientDrawable background.
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = targetView.getBackground();
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke((int) translator.webToNative(getModel(targetView).borderWidth), value);
                }
                targetView.setBackgroundDrawable(drawable);
            }
        });
        try {
            Object obj = targetView.getTag(R.id.id_picasso_model);
            // Stored as '#' plus hex, e.g. "#ff00ff00".
            if (obj instanceof PicassoModel) {
                ((PicassoModel) obj).borderColor = "#" + Integer.toHexString(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cornerRadius per corner: [LT, RT, LB, RB, radius]
     */
    public static void setCorner4Radius(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // The list must have exactly five entries. The first four are flags in the order left-top,
        // right-top, left-bottom, right-bottom, and any nonzero Double turns a flag on. The fifth
        // entry is the shared radius. For example, [1.0, 0.0, 0.0, 1.0, 8.0] rounds only the
        // top-left and bottom-right corners by 8 before translation.
        if (WebValue instanceof ArrayList) {
            ArrayList<Object> valueList = (ArrayList<Object>) WebValue;
            if (valueList.size() == 5) {
                boolean cornerRadiusLT = false;
                boolean cornerRadiusRT = false;
                boolean cornerRadiusLB = false;
                boolean cornerRadiusRB = false;
                if (valueList.get(0) instanceof Double) {
                    cornerRadiusLT = (double) valueList.get(0) != 0.0;
                }
                if (valueList.get(1) instanceof Double) {
                    cornerRadiusRT = (double) valueList.get(1) != 0.0;
                }
                if (valueList.get(2) instanceof Double) {
                    cornerRadiusLB = (double) valueList.get(2) != 0.0;
                }
                if (valueList.get(3) instanceof Double) {
                    cornerRadiusRB = (double) valueList.get(3) != 0.0;
                }
                // When the fifth entry is not a Double, the radius falls back to zero, so every
                // corner ends up square.
                Double cornerRadius = valueList.get(4) instanceof Double ? (Double) valueList.get(4) : 0;
                final boolean finalCornerRadiusLT = cornerRadiusLT;
                final boolean finalCornerRadiusRT = cornerRadiusRT;
                final boolean finalCornerRadiusRB = cornerRadiusRB;
                final boolean finalCornerRadiusLB = cornerRadiusLB;
                runInUi(host, new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = targetView.getBackground();
                        if (drawable instanceof GradientDrawable) {
                            // setCornerRadii expects x/y pairs in the order top-left, top-right,
                            // bottom-right, bottom-left. That is why the right-bottom flag comes
                            // before left-bottom here, even though the input order has them the
                            // other way round. Each pair repeats the same value, giving circular
                            // corners.
                            float[] cornerRadii = new float[]{finalCornerRadiusLT ? (float) translator.webToNative(cornerRadius) : 0, finalCornerRadiusLT ? (float) translator.webToNative(cornerRadius) : 0,
                                    finalCornerRadiusRT ? (float) translator.webToNative(cornerRadius) : 0, finalCornerRadiusRT ? (float) translator.webToNative(cornerRadius) : 0,
                                    finalCornerRadiusRB ? (float) translator.webToNative(cornerRadius) : 0, finalCornerRadiusRB ? (float) translator.webToNative(cornerRadius) : 0,
                                    finalCornerRadiusLB ? (float) translator.webToNative(cornerRadius) : 0, finalCornerRadiusLB ? (float) translator.webToNative(cornerRadius) : 0};
                            ((GradientDrawable) drawable).setCornerRadii(cornerRadii);
                            targetView.setBackgroundDrawable(drawable);
                        }
                    }
                });
            }
        }
    }

    /**
     * cornerRadius
     */
    public static void setCornerRadius(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // A single radius covers all four corners. The model keeps the untranslated radius, and
        // any per-corner flags from setCorner4Radius are replaced.
        if (WebValue instanceof Double) {
            double cornerRadius = (double) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = targetView.getBackground();
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable) drawable).setCornerRadius((float) translator.webToNative(cornerRadius));
                        targetView.setBackgroundDrawable(drawable);
                    }
                }
            });
            try {
                Object obj = targetView.getTag(R.id.id_picasso_model);
                if (obj instanceof PicassoModel) {
                    ((PicassoModel) obj).cornerRadius = (float) cornerRadius;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * imageUrl
     */
    public static void setImageUrl(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // Only PicassoImageView targets load the image. When an ImageModel tag exists, its
        // cacheType picks the cache bucket; otherwise the single-argument setImage is used.
        if (WebValue instanceof String) {
            String value = (String) WebValue;
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    if (targetView instanceof PicassoImageView) {
                        Object obj = targetView.getTag(R.id.id_picasso_model);
                        if (obj instanceof ImageModel) {
                            ((PicassoImageView) targetView).setImage(value, transformCacheBucket(((ImageModel) obj).cacheType));
                        } else {
                            ((PicassoImageView) targetView).setImage(value);
                        }
                    }
                }
            });
            try {
                Object obj = targetView.getTag(R.id.id_picasso_model);
                if (obj instanceof ImageModel) {
                    ((ImageModel) obj).imageUrl = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the model's integer cache type to a bucket: 1 gives ICON, and every other value,
     * including 0 or negative numbers, gives DEFAULT.
     */
    private static CacheBucket transformCacheBucket(int cacheType) {
        CacheBucket bucket = CacheBucket.DEFAULT;
        if (cacheType == 1) {
            return CacheBucket.ICON;
        }
        return bucket;
    }

    /**
     * secureTextEntry
     */
    public static void setSecureTextEntry(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // As in setHidden, 1.0 and 0.0 become "1.0" and "0.0". The view only switches when the
        // target is a PicassoInputView tagged with an InputModel.
        if (WebValue instanceof Double) {
            WebValue = "" + (Double) WebValue;
        }
        if (!(WebValue instanceof String)) {
            return;
        }
        final String value = (String) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                if (targetView instanceof PicassoInputView) {
                    if (value.equals("true") || value.equals("1.0")) { //1.0 is the string form of a Double WebValue
                        Object obj = targetView.getTag(R.id.id_picasso_model);
                        if (obj instanceof InputModel) {
                            ((PicassoInputView) targetView).setTransformationMethod(PasswordTransformationMethod.getInstance());
                            try {
                                int pos = ((PicassoInputView) targetView).getText().length();
                                ((PicassoInputView) targetView).setSelection(pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (value.equals("false") || value.equals("0.0")) { //0.0 is the string form of a Double WebValue
                        Object obj = targetView.getTag(R.id.id_picasso_model);
                        if (obj instanceof InputModel) {
                            ((PicassoInputView) targetView).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            try {
                                int pos = ((PicassoInputView) targetView).getText().length();
                                ((PicassoInputView) targetView).setSelection(pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        try {
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof InputModel) {
                ((InputModel) obj).secureTextEntry = value.equals("true") || value.equals("1.0"); //1.0 is the string form of a Double WebValue
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * borderWidth
     */
    public static void setBorderWidth(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // The stroke color comes from the model's borderColor string, which goes to
        // Color.parseColor, so a border color should be in the model first. The width is truncated
        // to int pixels after translation.
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double value = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = targetView.getBackground();
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke((int) translator.webToNative(value), Color.parseColor(getModel(targetView).borderColor));
                }
                targetView.setBackgroundDrawable(drawable);
            }
        });
        try {
            Object obj = targetView.getTag(R.id.id_picasso_model);
            if (obj instanceof PicassoModel) {
                ((PicassoModel) obj).borderWidth = (float) value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * opacity
     */
    public static void setOpacity(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // The alpha is passed through unclamped and untranslated. The model's alpha takes the same
        // float value.
        if (!(WebValue instanceof Double)) {
            return;
        }
        final double mD = (Double) WebValue;
        runInUi(host, new Runnable() {
            @Override
            public void run() {
                targetView.setAlpha((float) mD);
            }
        });
        Object obj = targetView.getTag(R.id.id_picasso_model);
        if (obj instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) obj;
            model.alpha = (float) mD;
        }
    }

    /**
     * cursorIndex, ignored when negative or not parsable
     */
    public static void setCursorIndex(@NonNull final View targetView, @NonNull Object WebValue, @NonNull Map<String, Object> extra, @NonNull final e.b translator, @NonNull final PCSHost host) {
        // -1 is the "no index" marker. Unparsable strings, negative values and unsupported types
        // all leave it negative, and the method returns before any view work. A Double is
        // truncated by intValue, so 2.7 becomes 2.
        int index = -1;
        if (WebValue instanceof String) {
            try {
                index = Integer.parseInt((String) WebValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (WebValue instanceof Double) {
            try {
                index = ((Double) WebValue).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (index < 0) {
            return;
        }
        final int finalValue = index;
        // Only EditText supports setSelection here. An index beyond the text length makes
        // setSelection throw IndexOutOfBoundsException, which the catch inside the Runnable
        // absorbs.
        if (targetView instanceof EditText) {
            runInUi(host, new Runnable() {
                @Override
                public void run() {
                    try {
                        ((EditText) targetView).setSelection(finalValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise queues
     * it. For any non-Activity context, the Runnable is never run and only d.c is called with a
     * message. The model updates in the callers still happen in that case.
     */
    private static void runInUi(PCSHost host, Runnable runnable) {
        if (host.getContext() instanceof Activity) {
            ((Activity)host.getContext()).runOnUiThread(runnable);
        } else {
            d.c("The PCSHost is not instance of Activity");
        }
    }
}
