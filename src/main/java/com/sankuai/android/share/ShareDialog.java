/*
 * Shows a bottom share sheet as a full-screen dialog fragment. The sheet holds a grid of share
 * targets from a caller-supplied adapter, an optional HTML title and an optional preview image,
 * and it slides in as soon as its layout is inflated. The adapter, image and title may be set
 * before or after the views exist: the setters store the value, and onViewCreated applies it once
 * the views are found. Every dismiss path first records whether it counts as a cancel and then
 * calls hide(). The exit animation in hide() ends in superDismiss(), which performs the real
 * dismissal, and onDismiss reports the cancel flag to the dismiss listener.
 */
package com.sankuai.android.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.util.CameraLogTag;
import com.meituan.android.sdkmanager.SDKInfoManager;
import com.sankuai.android.share.util.IntentDimenUtil;
import com.sankuai.android.share.util.ShareState;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends DialogFragment {
    /**
     * Set to true by CancelableDialog's cancel route, background taps and the cancel button, and
     * to false by dismiss(), dismissDialog() and dismissWithFinish(); onDismiss passes it to
     * onDismissListener.
     */
    private boolean cancel;
    private OnShareDismissListener onDismissListener;
    private ExtraImageListener extraImageListener;
    private View rootView;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private ImageView imageView;
    private View shareBgView;
    private String shareTitle;
    private TextView titleView;
    /**
     * Set only by dismissWithFinish(); it makes superDismiss() finish the host activity once the
     * fragment is dismissed.
     */
    private boolean needFinish;
    /**
     * Last image passed to setImage, kept so onViewCreated can apply it if it arrived before the
     * views existed; extra chooses the full-width strip layout instead of the centered preview.
     */
    private Bitmap bitmap;
    private boolean extra;

    static {
        com.meituan.android.paladin.b.a("1219aa5ad2df48eda406931e15184c06");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.share_ShareDialogTheme);
    }

    @Override
    public
    @NonNull
    CancelableDialog onCreateDialog(Bundle savedInstanceState) {
        // CancelableDialog routes cancel() here, so a cancel such as the back key is animated out
        // through hide() and reported as a cancel instead of closing at once.
        DialogInterface.OnDismissListener onCancelListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel = true;
                hide();
            }
        };
        return new CancelableDialog(getContext(), getTheme(), onCancelListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.share_dialog_fragment), container, false);
        // show() needs rootView, so it runs only after the assignment above; the entry animation
        // therefore starts as soon as the layout is inflated, before onViewCreated.
        show();
        return rootView;
    }

    public void setImage(Bitmap bitmap, boolean extra) {
        this.bitmap = bitmap;
        this.extra = extra;
        // Before onViewCreated these views are null; the stored bitmap and flag are applied there
        // instead.
        if (imageView == null || shareBgView == null) {
            return;
        }
        setImageView(bitmap);
    }

    public void setTitle(String title) {
        shareTitle = title;
        setTitleView();
    }

    private void setTitleView() {
        if (titleView == null) {
            return;
        }
        // A null or empty title hides the view so it takes no space.
        if (!TextUtils.isEmpty(shareTitle)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getTitleSpan(shareTitle));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void setImageView(Bitmap bitmap) {
        // Backgrounds are loaded from resources, so nothing changes while the fragment is not
        // attached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
            shareBgView.setBackground(getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.share_dialog_bg)));
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            if (extra) {
                // In extra mode the image becomes a strip as wide as the screen; if resizing
                // returns null, the views are left as they were and onImageReady is not sent.
                bitmap = getResizedBitmap(bitmap);
                if (bitmap == null) {
                    return;
                }
                if (extraImageListener != null) {
                    extraImageListener.onImageReady();
                }
                // Full width, the strip's own pixel height, and no weight or margins, so the image
                // spans the sheet edge to edge.
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = bitmap.getHeight();
                params.weight = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.leftMargin = 0;
                params.rightMargin = 0;
                imageView.setImageBitmap(bitmap);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (extraImageListener != null) {
                            extraImageListener.onClick();
                        }
                    }
                });
                shareBgView.setBackground(new ColorDrawable(getResources().getColor(R.color.white)));
            } else {
                // Otherwise the preview gets weight 1 with zero height, so it fills the vertical
                // space the layout leaves, and FIT_CENTER keeps its aspect ratio inside the
                // margins.
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.height = 0;
                params.weight = 1;
                params.topMargin = IntentDimenUtil.dipToPx(getContext(), 8);
                params.bottomMargin = IntentDimenUtil.dipToPx(getContext(), 10);
                params.leftMargin = IntentDimenUtil.dipToPx(getContext(), 8);
                params.rightMargin = IntentDimenUtil.dipToPx(getContext(), 8);
                imageView.setImageBitmap(bitmap);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                shareBgView.setBackground(getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.share_dialog_bg)));
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the bitmap so its width matches CameraLogTag.getScreenWidth, then keeps only a bottom
     * strip 96dp tall. Example: a 540x800 bitmap on a 1080px-wide screen gets scale 2.0 and
     * becomes 1080x1600; if 96dp converts to 288px, the crop starts at y = 1600 - 288 = 1312 and
     * yields 1080x288. A scaled image no taller than the limit is returned whole. A null context
     * or an empty or null bitmap gives null.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap) {
        if (getContext() == null || bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0)
            return null;
        int height = IntentDimenUtil.dipToPx(getContext(), 96);
        float scale = (float) CameraLogTag.getScreenWidth(getContext()) / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (scaleBitmap != null && scaleBitmap.getHeight() > height) {
            Bitmap resultBitmap = Bitmap.createBitmap(scaleBitmap, 0, scaleBitmap.getHeight() - height, scaleBitmap.getWidth(), height, null, false);
            // createBitmap can return its source, so the intermediate bitmap is recycled only when
            // a distinct crop was made and it is not the input bitmap.
            if (scaleBitmap != null && scaleBitmap != resultBitmap && scaleBitmap != bitmap) {
                scaleBitmap.recycle();
            }
            return resultBitmap;
        }
        return scaleBitmap;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.share_recycle);
        // Five share targets per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // setAdapter may have run before the view existed, so the stored adapter is attached here.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        imageView = view.findViewById(R.id.share_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //imageView添加onclick防止点击默认dismiss
            }
        });
        shareBgView = view.findViewById(R.id.share_bg_view);
        // Applies an image that was passed to setImage before the views were found.
        if (bitmap != null) {
            setImageView(bitmap);
        }
        View shareBg = view.findViewById(R.id.share_bg);
        // Taps on the dimmed background and on the cancel button go through the overridden
        // dismissAllowingStateLoss, so both count as a cancel.
        shareBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        View shareCancel = view.findViewById(R.id.share_cancel);
        shareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        titleView = view.findViewById(R.id.share_title);
        // Setting even a null listener marks the view clickable, so taps on the title are consumed
        // there and do not fall through to views behind it.
        titleView.setOnClickListener(null);
        setTitleView();
        // Posted so it runs after the current layout pass; the task holds the fragment weakly and
        // checks again that the fragment is still attached to an activity.
        view.post(new ShowSdkInfoTask(this));
    }

    public void setOnDismissListener(OnShareDismissListener dismissListener) {
        onDismissListener = dismissListener;
    }

    public void setExtraImageListener(ExtraImageListener listener) {
        extraImageListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismissed(dialog, this.cancel);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        this.cancel = true;
        hide();
    }

    public void dismissDialog() {
        this.cancel = false;
        hide();
    }

    /**
     * The real dismissal, reached from the end of hide()'s exit animation; the state-loss variant
     * does not throw if the activity state was already saved.
     */
    public void superDismiss() {
        super.dismissAllowingStateLoss();
        if (needFinish && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void dismiss() {
        this.cancel = false;
        hide();
    }

    public void dismissWithFinish() {
        this.cancel = false;
        needFinish = true;
        hide();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void show() {
        // Needs the inflated layout; without it the method does nothing.
        if (rootView == null || rootView.findViewById(R.id.share_image) == null || rootView.findViewById(R.id.share_bg) == null) {
            return;
        }
        TranslateAnimation translateAnimation;
        // The sheet starts one full height below its resting place and slides up over 200 ms while
        // the background fades in; fill-after keeps the final frame in place.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        rootView.findViewById(R.id.share_layout).startAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillEnabled(true);
        rootView.findViewById(R.id.share_bg).startAnimation(alphaAnimation);
        ShareState.showing = true;
    }

    public void hide() {
        // Without the inflated layout this returns early and no animation runs, so superDismiss()
        // is not reached from here.
        if (rootView == null || rootView.findViewById(R.id.share_layout) == null || rootView.findViewById(R.id.share_bg) == null) {
            return;
        }
        // The reverse of show(): the sheet slides down by its own height and the background fades
        // out, both over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        rootView.findViewById(R.id.share_layout).startAnimation(translateAnimation);
        // The listener is set in the same main-thread pass as startAnimation, before any frame is
        // drawn, so onAnimationEnd still fires and performs the actual dismissal.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                superDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillEnabled(true);
        rootView.findViewById(R.id.share_bg).startAnimation(alphaAnimation);
        // Cleared when the exit animation starts, not when the dialog is gone.
        ShareState.showing = false;
    }

    /**
     * Parses the title as HTML and then strips every span except ForegroundColorSpan, so markup
     * can color parts of the title but cannot change size, style or links. Flag 0 on API 24 and
     * later is the legacy parse mode, which matches the older one-argument call.
     */
    private Spanned getTitleSpan(String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(title, 0);
        } else {
            spanned = Html.fromHtml(title);
        }
        if (spanned instanceof SpannableStringBuilder) {
            Object[] spans = spanned.getSpans(0, title.length(), Object.class);
            if (spans != null) {
                for (Object span : spans) {
                    if (span instanceof ForegroundColorSpan) {
                    } else {
                        ((SpannableStringBuilder) spanned).removeSpan(span);
                    }
                }
            }
        }
        return spanned;
    }

    /**
     * Used only in extra mode: onImageReady fires after the strip is resized, and onClick fires
     * when the strip is tapped.
     */
    public interface ExtraImageListener {
        void onImageReady();

        void onClick();
    }

    public interface OnShareDismissListener {
        void onDismissed(DialogInterface dialog, boolean cancel);
    }

    /**
     * Dialog whose cancel(), which the platform calls for the back key and for
     * cancel-on-touch-outside, calls the given listener instead of cancelling, so the fragment can
     * run its exit animation; with no listener it cancels normally.
     */
    private static class CancelableDialog extends Dialog {
        private DialogInterface.OnDismissListener dismissListener;

        CancelableDialog(@NonNull Context context, @StyleRes int themeResId, DialogInterface.OnDismissListener onDismissListener) {
            super(context, themeResId);
            dismissListener = onDismissListener;
        }

        @Override
        public void cancel() {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }
    }

    /**
     * Runnable that passes the host activity, the key "share-sdk" and a callback to
     * SDKInfoManager; the weak reference keeps a pending post from holding on to a closed
     * fragment.
     */
    private static class ShowSdkInfoTask implements Runnable {
        private final WeakReference<DialogFragment> fragmentRef;

        private ShowSdkInfoTask(DialogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            DialogFragment shareDialog = fragmentRef.get();
            if (shareDialog == null || shareDialog.isDetached() || shareDialog.getActivity() == null) {
                return;
            }
            SDKInfoManager.a callback = new SDKInfoManager.a() {
                @Override
                protected void a(String result) {
                    // The reference is read again because the callback may run after the fragment
                    // is gone; dismiss() resolves to ShareDialog's override, so the sheet animates
                    // out with cancel set to false.
                    DialogFragment dialog = fragmentRef.get();
                    if (dialog != null && dialog.getActivity() != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                protected String b() {
                    // Builds the JSON text {"standard":true}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("standard", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return jsonObject.toString();
                }
            };
            SDKInfoManager.a("share-sdk").a(shareDialog.getActivity(), "5.2.15.3", callback);
        }
    }
}
