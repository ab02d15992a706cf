/*
 * Static handlers here take one bound attribute value, usually a Double, a String or an ArrayList
 * of Doubles, and apply it to an Android View and to the PicassoModel stored in the view's
 * R.id.id_picasso_model tag. Handlers check the value's runtime type and mostly return without
 * effect when it does not match. Each view change is wrapped in a Runnable and handed to
 * runOnUiThread2, which runs it on the UI thread of the host's Activity. Many handlers then write
 * the same value into the model at once on the calling thread, so the model changes independently
 * of the posted view change. Lengths and offsets pass through converter.webToNative before
 * reaching the view, while the model mostly keeps the value as received.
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

import java.util.ArrayList;
import java.util.Map;

/**
 * Applies bound attribute values to Picasso views and keeps their models in sync.
 */
public class PicassoAttributeBinder {

    static {
        com.meituan.android.paladin.b.a("307140a73a8033151d56045dca15f326");
    }

    /**
     * Returns null when the view is null, when the tag is unset or when the tag holds something
     * other than a PicassoModel. The border handlers call it inside their UI runnables to read the
     * other half of the stroke, the width or the color.
     */
    private static PicassoModel getPicassoModel(View view) {
        if (view != null) {
            Object modelObject = view.getTag(R.id.id_picasso_model);
            if (modelObject != null && modelObject instanceof PicassoModel) {
                return (PicassoModel) modelObject;
            }
        }
        return null;
    }

    /**
     * Accepts either a list whose first two entries are Doubles, giving separate x and y, or a
     * single Double applied to both axes. Any other shape is ignored, including a list shorter
     * than two or one with non-Double entries. For example, [10.0, 20.0] moves the view by
     * webToNative(10) and webToNative(20), while the model gets x = 10 and y = 20, the unconverted
     * values.
     */
    public static void setTranslation(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof ArrayList) {
            ArrayList arrayList = (ArrayList) value;

            // Entries past the second are ignored, so [1.0, 2.0, 3.0] behaves like [1.0, 2.0].
            if (arrayList.size() >= 2 && arrayList.get(0) instanceof Double && arrayList.get(1) instanceof Double) {

                final double x = (Double) arrayList.get(0);
                final double y = (Double) arrayList.get(1);
                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        // The conversion happens inside the runnable, so it runs on the UI thread
                        // when the runnable runs, not when the handler is called.
                        view.setTranslationX((float)converter.webToNative(x));
                        view.setTranslationY((float)converter.webToNative(y));
                    }
                });

                // The model is written here on the calling thread without waiting for the posted
                // runnable, so it holds the new value even if the view change has not run yet or
                // never runs.
                Object dataModel = view.getTag(R.id.id_picasso_model);
                if (dataModel != null && dataModel instanceof PicassoModel) {
                    PicassoModel model = (PicassoModel) dataModel;
                    model.x = (float) x;
                    model.y = (float) y;
                }
            }
        } else if (value instanceof Double) {
            // A lone Double sets both translation axes and both model coordinates to the same
            // number; 5.0 gives x = y = 5 in the model.
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setTranslationX((float)converter.webToNative(value3));
                    view.setTranslationY((float)converter.webToNative(value3));
                }
            });

            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) dataModel;
                model.x = (float) value3;
                model.y = (float) value3;
            }
        }
    }

    /**
     * Single-axis form of setTranslation: only translationX and model.x change, and non-Double
     * values are ignored.
     */
    public static void setTranslationX(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value2 = (double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setTranslationX((float)converter.webToNative(value2));
                }
            });

            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) dataModel;
                model.x = (float) value2;
            }
        }
    }

    /**
     * Single-axis form of setTranslation: only translationY and model.y change, and non-Double
     * values are ignored.
     */
    public static void setTranslationY(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value2 = (double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setTranslationY((float)converter.webToNative(value2));
                }
            });

            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) dataModel;
                model.y = (float) value2;
            }
        }
    }

    /**
     * View.setRotation takes degrees, and the value is passed through without webToNative. No
     * model field is written; setRotationX and setRotationY below follow the same pattern for
     * their own axes.
     */
    public static void setRotation(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setRotation((float) value3);
                }
            });
        }
    }

    public static void setRotationX(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setRotationX((float) value3);
                }
            });
        }
    }

    public static void setRotationY(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setRotationY((float) value3);
                }
            });
        }
    }

    /**
     * Scale factors go to the view unconverted, and no model field is written. A two-Double list
     * such as [2.0, 0.5] sets scaleX to 2 and scaleY to 0.5. A single Double scales both axes
     * equally, and other shapes are ignored.
     */
    public static void setScale(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof ArrayList) {
            ArrayList arrayList = (ArrayList) value;

            if (arrayList.size() >= 2 && arrayList.get(0) instanceof Double && arrayList.get(1) instanceof Double) {

                final double x = (Double) arrayList.get(0);
                final double y = (Double) arrayList.get(1);
                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        view.setScaleX((float)x);
                        view.setScaleY((float)y);
                    }
                });
            }
        } else if (value instanceof Double) {
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScaleX((float)value3);
                    view.setScaleY((float)value3);
                }
            });
        }
    }

    /**
     * Sets only scaleX; values that are not Doubles are ignored.
     */
    public static void setScaleX(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScaleX((float) value3);
                }
            });
        }
    }

    public static void setScaleY(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value3 = (Double)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScaleY((float) value3);
                }
            });
        }
    }

    /**
     * The width goes through webToNative and is truncated to an int for the layout params, while
     * model.width keeps the unconverted value as a float. If webToNative returned 201.7, lp.width
     * would be 201 while the model would still hold the value as received.
     */
    public static void setWidth(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double width = (Double) value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (int) converter.webToNative(width);
                // Passing the params back through setLayoutParams makes the view request a new
                // layout; changing lp.width alone would not re-measure it.
                view.setLayoutParams(lp);
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            model.width = (float) width;
        }
    }

    /**
     * Height counterpart of setWidth: a converted, truncated value goes to lp.height, and the raw
     * value goes to model.height.
     */
    public static void setHeight(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double height = (Double) value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (int) converter.webToNative(height);
                view.setLayoutParams(lp);
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            model.height = (float) height;
        }
    }

    /**
     * Only views whose layout params are MarginLayoutParams are moved. For others the view stays
     * where it is, but model.x below is still updated, because the model write does not depend on
     * that check.
     */
    public static void setLeftMargin(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double value2 = (double)value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).leftMargin = (int) converter.webToNative(value2);
                    view.setLayoutParams(lp);
                }
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            model.x = (float) value2;
        }
    }

    /**
     * Places the view so that its right edge lands at the given position: leftMargin =
     * webToNative(value) minus the current width in pixels. For a 300 px wide view and a converted
     * right of 1000, leftMargin becomes 700. The width is read when the runnable runs, so a view
     * not yet laid out (width 0) gets its left edge at the given position.
     */
    public static void setRight(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double value2 = (double)value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).leftMargin = (int) converter.webToNative(value2) - view.getWidth();
                    view.setLayoutParams(lp);
                }
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            model.x = (float) value2;
        }
    }

    /**
     * Vertical counterpart of setRight: topMargin = webToNative(value) minus the height in pixels,
     * so the bottom edge lands at the value. The model stores the top in the original units by
     * subtracting nativeToWeb of the height. For a bottom of 500 and a height that nativeToWeb
     * maps to 40, model.y becomes 460.
     */
    public static void setBottom(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double value2 = (double)value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) converter.webToNative(value2) - view.getHeight();
                    view.setLayoutParams(lp);
                }
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            // Unlike the view change, this reads getHeight() on the calling thread at the moment
            // the handler runs, not when the runnable runs.
            model.y = (float) (value2 - converter.nativeToWeb(view.getHeight()));
        }
    }

    /**
     * Doubles are turned into strings first so that numeric and textual flags share one
     * comparison. 1.0 becomes "1.0" and counts as true; 0.0 becomes "0.0" and counts as false. Any
     * other string, or a Double such as 2.0, leaves the keyboard as it is. Nothing is written to
     * the model.
     */
    public static void setKeyboardVisible(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            value = value + "";
        }

        if (!(value instanceof String)) return;

        final String text = (String) value;

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                if (text.equals("true") || text.equals("1.0")) {
                    if (host.c() != null) {
                        InputMethodManager imm = (InputMethodManager) host.c().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED keeps the soft keyboard open until it is explicitly hidden,
                        // for instance by the false branch below.
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                } else if (text.equals("false") || text.equals("0.0")) {
                    if (host.c() != null) {
                        InputMethodManager imm = (InputMethodManager) host.c().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hiding is keyed on the view's window token; the flags value 0 adds no
                        // extra conditions.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    /**
     * Vertical counterpart of setLeftMargin: the converted value goes to topMargin for
     * MarginLayoutParams only, while model.y is written unconditionally.
     */
    public static void setTopMargin(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double value2 = (double)value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) converter.webToNative(value2);
                    view.setLayoutParams(lp);
                }
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            model.y = (float) value2;
        }
    }

    /**
     * The value means hidden, not visible: "true" or 1.0 makes the view INVISIBLE and sets
     * model.hidden, while "false" or 0.0 makes it VISIBLE and clears it. INVISIBLE keeps the
     * view's space in the layout. Unrecognised strings change neither the view nor the model.
     * Unlike most handlers, this one takes no converter.
     */
    public static void setVisibility(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            value = value + "";
        }

        if (!(value instanceof String)) return;

        final String text = (String) value;

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                if (text.compareTo("true") == 0 || text.compareTo("1.0") == 0) {
                    view.setVisibility(View.INVISIBLE);
                } else if (text.compareTo("false") == 0 || text.compareTo("0.0") == 0) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;

            if (text.compareTo("true") == 0 || text.compareTo("1.0") == 0) {
                model.hidden = true;
            } else if (text.compareTo("false") == 0 || text.compareTo("0.0") == 0) {
                model.hidden = false;
            }
        }
    }

    /**
     * Accepts a color string approved by PicassoUtils.isValidColor, parsed with Color.parseColor,
     * or an Integer that already holds packed ARGB bits. Any other value returns before anything
     * changes.
     */
    public static void setBackgroundColor(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        final int color;
        if (value instanceof String) {
            String valueString = (String) value;

            // Rejecting invalid strings first keeps Color.parseColor from throwing
            // IllegalArgumentException here.
            if (!PicassoUtils.isValidColor(valueString)) return;

            color = Color.parseColor(valueString);
        } else if (value instanceof Integer) {
            color = (Integer) value;
        } else {
            return;
        }

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view.getBackground();
                Object dataModel = view.getTag(R.id.id_picasso_model);
                // The solid color is applied only when the background is a GradientDrawable and a
                // PicassoModel is attached. Otherwise the existing background is set again
                // unchanged.
                if (drawable != null && drawable instanceof GradientDrawable && dataModel != null && dataModel instanceof PicassoModel) {
                    ((GradientDrawable) drawable).setColor(color);
                    PicassoModel model = (PicassoModel) dataModel;

                    // If the model also holds a valid start and end color, setColors replaces the
                    // solid fill just applied with a two-stop gradient. model.orientation indexes
                    // GradientDrawable.Orientation.values(), whose order begins TOP_BOTTOM, TR_BL,
                    // RIGHT_LEFT, so 0 selects top to bottom.
                    if (PicassoUtils.isValidColor(model.startColor) && PicassoUtils.isValidColor(model.endColor)) {
                        ((GradientDrawable) drawable).setColors(new int[]{Color.parseColor(model.startColor), Color.parseColor(model.endColor)});
                        ((GradientDrawable) drawable).setOrientation(GradientDrawable.Orientation.values()[model.orientation]);
                    }
                }
                view.setBackgroundDrawable(drawable);
            }
        });

        // The model write is wrapped in try/catch, so a failure here is printed instead of
        // escaping to the caller; the same pattern repeats in the handlers below.
        try {
            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) dataModel;
                // Integer.toHexString renders the ARGB bits without a sign, so opaque red,
                // 0xFFFF0000, is stored as "#ffff0000". The model holds the color even when the
                // background was not a GradientDrawable.
                model.backgroundColor = "#" + Integer.toHexString(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same color parsing as setBackgroundColor. The view change is posted only for a
     * TextView or a subclass, and the model is written only when the tag holds a TextModel. A
     * plain View or another model kind therefore leaves that side unchanged.
     */
    public static void setTextColor2(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        final int color;
        if (value instanceof String) {
            String valueString = (String) value;

            if (!PicassoUtils.isValidColor(valueString)) return;

            color = Color.parseColor(valueString);
        } else if (value instanceof Integer) {
            color = (Integer) value;
        } else {
            return;
        }

        if (view instanceof TextView) {
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    ((TextView) view).setTextColor(color);
                }
            });
        }

        try {
            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof TextModel) {
                TextModel model = (TextModel) dataModel;
                model.textColor = "#" + Integer.toHexString(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A list of exactly two entries scrolls x and y separately, and a single Double scrolls both
     * axes to the same offset. Unlike setScrollX, this calls View.setScrollX and setScrollY
     * directly even on a PicassoScrollView. No model field is written.
     */
    public static void setScroll(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof ArrayList) {
            ArrayList arrayList = (ArrayList) value;

            if (arrayList.size() == 2) {
                double x = (double) arrayList.get(0);
                double y = (double) arrayList.get(1);
                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        view.setScrollX((int) converter.webToNative(x));
                        view.setScrollY((int) converter.webToNative(y));
                    }
                });
            }
        } else if (value instanceof Double) {
            final double value2 = (Double) value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScrollX((int) converter.webToNative(value2));
                    view.setScrollY((int) converter.webToNative(value2));
                }
            });
        }
    }

    public static void setScrollX(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value2 = (Double) value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {

                    // On a PicassoScrollView the offset goes to its inner view through
                    // setContentOffset, with a y of 0 and the final argument true. Other views get
                    // View.setScrollX.
                    int offsetX = (int) converter.webToNative(value2);
                    if (view instanceof PicassoScrollView) {
                        ((PicassoScrollView) view).getInnerView().setContentOffset(offsetX, 0, true);
                    } else {
                        view.setScrollX(offsetX);
                    }
                }
            });
        }
    }

    /**
     * Always uses View.setScrollY, with no PicassoScrollView branch, and writes no model field.
     */
    public static void setScrollY(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double value2 = (Double) value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScrollY((int) converter.webToNative(value2));
                }
            });
        }
    }

    /**
     * A Double becomes its decimal text, so 12 arrives as 12.0 and is shown as "12.0". Any other
     * type yields an empty string, which clears the text instead of leaving it.
     */
    public static void setText3(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        String powString = "";
        if (value instanceof Double) {
            powString = String.valueOf(value);
        } else if (value instanceof String) {
            powString = (String) value;
        }

        // Copied into a final local so that the anonymous Runnable can capture it.
        final String content = powString;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                if (view instanceof TextView) {
                    ((TextView) view).setText(content);
                }

                // After an input view's text is replaced, the caret moves to its end so that
                // typing continues after the new content. A failure here is caught and printed, so
                // the text change above still stands.
                if (view instanceof PicassoInputView) {
                    try {
                        int selection = ((PicassoInputView) view).getText().length();
                        ((PicassoInputView) view).setSelection(selection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try {
            Object dataModel = view.getTag(R.id.id_picasso_model);
            // Only a TextModel receives the text; a PicassoModel of another kind keeps its
            // previous state.
            if (dataModel != null && dataModel instanceof TextModel) {
                TextModel model = (TextModel) dataModel;
                model.text = powString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stroke width is read from the attached model's borderWidth when the runnable runs and
     * converted with webToNative. A color update therefore keeps the width last stored by
     * setBorderWidth.
     */
    public static void setBorderColor(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        final int color;
        if (value instanceof String) {
            String valueString = (String) value;

            if (!PicassoUtils.isValidColor(valueString)) return;

            color = Color.parseColor(valueString);
        } else if (value instanceof Integer) {
            color = (Integer) value;
        } else {
            return;
        }

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view.getBackground();
                if (drawable != null && drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke((int)converter.webToNative(getPicassoModel(view).borderWidth), color);
                }
                view.setBackgroundDrawable(drawable);
            }
        });

        try {
            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) dataModel;
                // Stored with a leading '#' so that Color.parseColor can read it back
                model.borderColor = "#" + Integer.toHexString(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects exactly five entries: four corner flags in the order top-left, top-right,
     * bottom-left, bottom-right, then the radius. A flag counts as set when it is a nonzero
     * Double. A non-Double flag stays false, and a non-Double radius stays 0. Lists of any other
     * length are ignored, and the model is not updated.
     */
    public static void setCornerRadii2(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof ArrayList)) return;

        ArrayList arrayList = (ArrayList) value;
        if (arrayList.size() != 5) return;

        boolean topLeft = false, topRight = false, bottomLeft = false, bottomRight = false;
        Double cornerRadius = 0.0;

        if (arrayList.get(0) instanceof Double) {
            topLeft = ((double) arrayList.get(0)) != 0;
        }
        if (arrayList.get(1) instanceof Double) {
            topRight = ((double) arrayList.get(1)) != 0;
        }
        if (arrayList.get(2) instanceof Double) {
            bottomLeft = ((double) arrayList.get(2)) != 0;
        }
        if (arrayList.get(3) instanceof Double) {
            bottomRight = ((double) arrayList.get(3)) != 0;
        }
        if (arrayList.get(4) instanceof Double) {
            cornerRadius = (Double) arrayList.get(4);
        }

        final boolean finalTopLeft = topLeft;
        final boolean finalTopRight = topRight;
        final boolean finalBottomRight = bottomRight;
        final boolean finalBottomLeft = bottomLeft;
        final Double finalCornerRadius = cornerRadius;

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                // GradientDrawable.setCornerRadii takes eight floats, an x and a y radius per
                // corner, in the order top-left, top-right, bottom-right, bottom-left. That is why
                // bottom-right fills slots 4 and 5 before bottom-left fills 6 and 7, although the
                // input lists bottom-left first. For [1.0, 0.0, 0.0, 1.0, 8.0] the array is r, r,
                // 0, 0, r, r, 0, 0, with r = webToNative(8).
                float[] cornerRadiiArray = new float[8];

                Drawable drawable = view.getBackground();
                if (drawable != null && drawable instanceof GradientDrawable) {
                    cornerRadiiArray[0] = finalTopLeft ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[1] = finalTopLeft ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[2] = finalTopRight ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[3] = finalTopRight ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[4] = finalBottomRight ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[5] = finalBottomRight ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[6] = finalBottomLeft ? (float)converter.webToNative(finalCornerRadius) : 0.0f;
                    cornerRadiiArray[7] = finalBottomLeft ? (float)converter.webToNative(finalCornerRadius) : 0.0f;

                    ((GradientDrawable) drawable).setCornerRadii(cornerRadiiArray);
                    view.setBackgroundDrawable(drawable);
                }
            }
        });
    }

    /**
     * Sets one radius on all four corners of a GradientDrawable background; other backgrounds are
     * left as they are. The model's cornerRadius still changes and keeps the unconverted value.
     */
    public static void setCornerRadius2(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            final double cornerRadius = (Double) value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = view.getBackground();
                    if (drawable != null && drawable instanceof GradientDrawable) {
                        ((GradientDrawable) drawable).setCornerRadius((float)converter.webToNative(cornerRadius));
                        view.setBackgroundDrawable(drawable);
                    }
                }
            });

            try {
                Object dataModel = view.getTag(R.id.id_picasso_model);
                if (dataModel != null && dataModel instanceof PicassoModel) {
                    PicassoModel model = (PicassoModel) dataModel;
                    model.cornerRadius = (float)cornerRadius;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the tag holds an ImageModel, its cacheType picks the cache bucket; otherwise the
     * setImage overload without a bucket is used. Views other than PicassoImageView are not
     * changed, but an attached ImageModel still gets the new imageUrl.
     */
    public static void setImage2(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof String) {
            final String url = (String) value;

            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    if (view instanceof PicassoImageView) {
                        Object dataModel = view.getTag(R.id.id_picasso_model);
                        if (dataModel != null && dataModel instanceof ImageModel) {
                            ((PicassoImageView) view).setImage(url, getCacheBucket(((ImageModel) dataModel).cacheType));
                        } else {
                            ((PicassoImageView) view).setImage(url);
                        }
                    }
                }
            });

            try {
                Object dataModel = view.getTag(R.id.id_picasso_model);
                if (dataModel != null && dataModel instanceof ImageModel) {
                    ImageModel model = (ImageModel) dataModel;
                    model.imageUrl = url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1 selects ICON; every other value, including 0 and negatives, falls back to DEFAULT.
     */
    private static CacheBucket getCacheBucket(int type) {
        CacheBucket bucket = CacheBucket.DEFAULT;

        if (type == 1) bucket = CacheBucket.ICON;

        return bucket;
    }

    /**
     * Only a PicassoInputView with an InputModel tag is changed. "true" or 1.0 switches to
     * PasswordTransformationMethod, which masks the characters. "false" or 0.0 switches to
     * HideReturnsTransformationMethod, which shows them. In both cases the caret is then placed at
     * the end of the text.
     */
    public static void setSecureTextEntry(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (value instanceof Double) {
            value = value + "";
        }

        if (!(value instanceof String)) return;

        final String text = (String) value;

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                if (view instanceof PicassoInputView) {
                    if (text.equals("true") || text.equals("1.0")) {
                        Object textModelObject = view.getTag(R.id.id_picasso_model);

                        if (textModelObject != null && textModelObject instanceof InputModel) {
                            ((PicassoInputView) view).setTransformationMethod(
                                    PasswordTransformationMethod.getInstance());

                            try {
                                int selection = ((PicassoInputView) view).getText().length();
                                ((PicassoInputView) view).setSelection(selection);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (text.equals("false") || text.equals("0.0")) {
                        Object textModelObject = view.getTag(R.id.id_picasso_model);

                        if (textModelObject != null && textModelObject instanceof InputModel) {
                            ((PicassoInputView) view).setTransformationMethod(
                                    HideReturnsTransformationMethod.getInstance());
                            try {
                                int selection = ((PicassoInputView) view).getText().length();
                                ((PicassoInputView) view).setSelection(selection);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        try {
            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof InputModel) {
                InputModel model = (InputModel) dataModel;
                // The model flag takes the result of the true test, so any string other than
                // "true" or "1.0", even one the view ignored, stores false.
                model.secureTextEntry = text.equals("true") || text.equals("1.0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stroke color comes from the model's borderColor, parsed with Color.parseColor inside the
     * runnable. A width change therefore reuses the color last stored, for example by
     * setBorderColor.
     */
    public static void setBorderWidth(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double borderWidth = (Double) value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view.getBackground();
                if (drawable != null && drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke((int)converter.webToNative(borderWidth), Color.parseColor(getPicassoModel(view).borderColor));
                }
                view.setBackgroundDrawable(drawable);
            }
        });

        try {
            Object dataModel = view.getTag(R.id.id_picasso_model);
            if (dataModel != null && dataModel instanceof PicassoModel) {
                PicassoModel model = (PicassoModel) dataModel;
                model.borderWidth = (float)borderWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alpha goes to the view unconverted; View.setAlpha treats 0 as fully transparent and 1 as
     * opaque. model.alpha receives the same value.
     */
    public static void setAlpha(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        if (!(value instanceof Double)) return;

        final double alpha = (Double) value;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                view.setAlpha((float) alpha);
            }
        });

        Object dataModel = view.getTag(R.id.id_picasso_model);
        if (dataModel != null && dataModel instanceof PicassoModel) {
            PicassoModel model = (PicassoModel) dataModel;
            model.alpha = (float)alpha;
        }
    }

    /**
     * Moves the caret of an EditText to the given index. A numeric string such as "3" gives 3. A
     * non-numeric string fails to parse and leaves -1. A Double is truncated, so 2.9 gives 2. A
     * negative index, or a view that is not an EditText, skips the update.
     */
    public static void setSelection2(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> old, @NonNull e.b converter, @NonNull com.dianping.picassocontroller.vc.b host) {
        int index = -1;

        if (value instanceof String) {
            try {
                index = Integer.parseInt((String) value);
            } catch (Exception e) {
                index = -1;
                e.printStackTrace();
            }

        } else if (value instanceof Double) {
            try {
                index = ((Double) value).intValue();
            } catch (Exception e) {
                index = -1;
                e.printStackTrace();
            }
        }

        if (index >= 0 && view instanceof EditText) {
            final int position = index;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    // EditText.setSelection throws when the index is past the end of the text. The
                    // exception is caught and printed, and the caret stays where it was.
                    try {
                        ((EditText) view).setSelection(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Every view change in this class goes through here. Activity.runOnUiThread runs the runnable
     * at once when called on the UI thread and posts it otherwise. When host.c() is not an
     * Activity, the runnable is never run and only a message is passed to d.c, while any model
     * writes made by the caller still happen.
     */
    private static void runOnUiThread2(com.dianping.picassocontroller.vc.b host, Runnable runnable2) {
        if (host.c() instanceof Activity) {
            Activity activity = (Activity) host.c();
            activity.runOnUiThread(runnable2);
        } else {
            d.c("The PCSHost is not instance of Activity");
        }
    }
}
