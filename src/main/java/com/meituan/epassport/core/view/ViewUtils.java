/*
 * Static helpers shared by the passport views: dp-to-pixel conversion, down-sampled bitmap
 * decoding for the input icons, FragmentActivity lookup through wrapped contexts, theme
 * backgrounds from ThemeHolder, status-bar translucency, phone-number input checks and
 * null-tolerant text reads. WindowInsetsListener is a one-shot insets handler that pads a view
 * below the status bar and switches SystemBarTintManager tinting to match.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.PhoneValidator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;

public class ViewUtils {
    static {
        PaladinResources.register("c8adc5a85b6ef8993bff92c9b2afdda3");
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 0.5dp at density 3.0 is 1.5 and becomes 2, and
        // at density 1.0 it is 0.5 and becomes 1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Bitmap decodeScaledBitmap(@NonNull Context context, int maxSize, @DrawableRes int drawableResId) {
        // -1 is the value callers pass when an icon attribute is unset, and it gives a null
        // bitmap.
        if (drawableResId == -1) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableResId, options);
        int max = Math.max(options.outWidth, options.outHeight);
        // Integer ratio of the longer side to maxSize, which must be positive. A 100x60 image with
        // maxSize 24 gives 100/24 = 4 and a 25x15 bitmap, while a 47px image gives 1 and stays
        // 47px, so the result can exceed maxSize; the decoder also rounds the value down to a
        // power of two.
        options.inSampleSize = max > maxSize ? max / maxSize : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), drawableResId, options);
    }

    public static FragmentActivity findFragmentActivity(View view) {
        Context context = view.getContext();
        // Unwraps the ContextWrapper chain because a view's context may wrap the activity, for
        // example through a theme wrapper; the method returns null if no FragmentActivity is
        // found.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    public static void setThemeBackground(ViewGroup root) {
        int resId = ThemeHolder.theme.getBackgroundColorResId();
        // A theme value of -1 means no background color, and the current background is left
        // untouched.
        if (resId != -1) {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), resId));
        }
    }

    public static void setThemeBackgroundResource(View root) {
        root.setBackgroundResource(ThemeHolder.theme.getBackgroundResId());
    }

    /**
     * 设置沉浸式状态栏
     */
    public static void setTranslucentStatus(@NonNull FragmentActivity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19), so older versions return without
        // changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // OR-ing the flag keeps every other window flag that is already set.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    public static boolean isValidInput(EditText editText) {
        // Null or empty text is rejected before PhoneValidator sees it.
        return editText != null && !TextUtils.isEmpty(editText.getText().toString()) && PhoneValidator.isValid(editText.getText().toString());
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground was added in API 16; earlier versions use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static String getTextOrEmpty(TextView view) {
        if (view != null) {
            return view.getText().toString();
        }
        return "";
    }

    public static class WindowInsetsListener implements android.support.v4.view.OnApplyWindowInsetsListener {
        /**
         * Held weakly so that a listener still attached to a view does not keep the tint manager
         * alive.
         */
        WeakReference<SystemBarTintManager> mManagerWeakReference;

        public WindowInsetsListener(SystemBarTintManager manager) {
            mManagerWeakReference = new WeakReference<>(manager);
        }

        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            // A zero top inset means the status bar does not overlap, so the padding stays as it
            // is. Otherwise the top padding becomes the inset, for example 72px, and the other
            // three sides are kept.
            if (insets.getSystemWindowInsetTop() != 0 && v != null) {
                v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), v.getPaddingBottom());
            }
            // 使用 SystemBarTintManager 实现沉浸式状态栏
            if (null != mManagerWeakReference.get()) {
                // Tinting is on only while the window reports a status-bar inset.
                mManagerWeakReference.get().setStatusBarTintEnabled(insets.getSystemWindowInsetTop() != 0);
            } else {
                EpassportPrint.i("window", "mManagerWeakReference is null");
            }
            // this instance is no longer needed
            ViewCompat.setOnApplyWindowInsetsListener(v, null);
            // The insets are returned unconsumed so child views still receive them.
            return insets;
        }
    }
}
