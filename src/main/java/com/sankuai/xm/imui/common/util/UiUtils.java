/*
 * Static helpers for views and dialogs: detaching views, checking ancestry, setting visibility on
 * many views, measuring the space below a TextView's last line, opening an in-app web page by
 * intent action, and sending the user to the app's system settings page when a permission is
 * missing. The helpers do not depend on one another, and the only shared object is the long-click
 * listener that does nothing.
 */
package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.session.view.SafeDialog;

public class UiUtils {
    static {
        com.meituan.android.paladin.b.a("85fe7b6096ae513abd173a29a8f5c555");
    }

    /**
     * Returning true marks every long click as handled, so attaching this listener stops any
     * further long-click handling on that view.
     */
    public static final View.OnLongClickListener LONG_CLICK_CONSUMER = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    };

    public static void removeAllChildren(ViewGroup parent) {
        // The count check skips removeAllViews, and the layout request it triggers, when the group
        // is already empty.
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
    }

    public static void removeFromParent(View  view) {
        if (view == null) {
            return;
        }
        // Only a ViewGroup parent can remove the view; a view with no parent, or one whose parent
        // is not a ViewGroup, is left as it is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }

    // descender是不是view本身或view的子View
    public static boolean isDescendantOf(View view, View descender) {
        if (view == null || descender == null) {
            return false;
        }
        if (view == descender) {
            return true;
        }
        // Walks up from descender through its ancestors until it meets view or runs out of parents
        // at the root.
        ViewParent parent = descender.getParent();
        while (parent != null) {
            if (parent == view) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    public static void openWebView(final Context context, String linkUrl, String title) {
        Intent intent = new Intent("com.sankuai.xm.imui.common.activity.WebViewActivity");
        // Limits the action lookup to activities in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("link_url", linkUrl);
        intent.putExtra("title", title);
        // If nothing handles the intent, the method returns silently instead of letting
        // startActivity throw ActivityNotFoundException.
        if (!ActivityUtils.canResolveIntent(context, intent)) {
            return;
        }
        context.startActivity(intent);
    }

    public static void showPermissionDialog(final Context context, String permission) {
        // On API 23 and up a dialog offers a button to the app's settings page; earlier versions
        // only show a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission name fills both placeholders of the message.
            String message = context.getString(R.string.xm_sdk_permission_long, permission, permission);
            new SafeDialog.Builder(context).setMessage(message).setPositiveButton(R.string.xm_sdk_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" scheme with this app's package name opens its own details
                    // page.
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                }
            }).setNegativeButton(R.string.xm_sdk_btn_cancel, null).show();
        } else {
            ToastUtils.showToast(context, context.getString(R.string.xm_sdk_no_permission, permission));
        }
    }

    /**
     * 对所有对象进行设置visibility  只有在visibility是VISIBLE/INVISIBLE/GONE时才起效
     */
    public static void setVisibilityIfValid(int visibility, View... views) {
        // Any other visibility value, or a null or empty array, makes the call do nothing.
        if ((visibility == View.VISIBLE
                || visibility == View.INVISIBLE
                || visibility == View.GONE)
                && !CollectionUtils2.isArrayEmpty(views)
                ) {
            for (View view : views) {
                // Null entries are skipped, and views already at the target value are not touched.
                if (view != null && view.getVisibility() != visibility) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    public static int getTextBottomSpace(TextView textView) {
        // Index of the last line; with no lines this is -1 and the result is 0.
        int lineCount = textView.getLineCount() - 1;
        if (lineCount < 0) {
            return 0;
        }

        final Layout layout = textView.getLayout();
        Rect bounds = new Rect();
        // Returns the baseline of the last line and fills bounds with that line's top and bottom.
        final int asc = textView.getLineBounds(lineCount, bounds);
        // Returns 0 when there is no layout yet, or when the measured height differs from the text
        // layout height, such as with vertical padding.
        if (layout == null
                || textView.getMeasuredHeight() != textView.getLayout().getHeight()) {
            return 0;
        }

        // Gap between the line's bottom and the lowest point glyphs reach (baseline plus font
        // bottom), e.g. bottom 60, baseline 50 and font bottom 6 give 4.
        return bounds.bottom - (asc + layout.getPaint().getFontMetricsInt().bottom);
    }

    public static Dialog createPermissionDialog(final Activity activity, String permission) {
        if (activity == null) {
            return null;
        }
        // The dialog is created but not shown, and its message is the text passed in as is, unlike
        // showPermissionDialog, which builds its message from a format string.
        return new SafeDialog.Builder(activity).setMessage(permission).setPositiveButton(R.string.xm_sdk_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        }).setNegativeButton(R.string.xm_sdk_btn_cancel, null).create();
    }
}
