/*
 * Shows a child view controller's rendered view as a popover over the activity's decor view,
 * placed relative to an anchor view found by tag. show marks the popover shown, dispatches onLoad,
 * computes the child model, and posts showPopView to the UI thread. showPopView rebuilds the
 * PopView, dispatches onAppear, renders the child, and adds it with margins from
 * createLayoutParams. hide clears the flag and posts removal, which dispatches onDisappear and
 * detaches the view. Most state changes take mLock because the JS and UI threads both touch the
 * popover. init and destroy report the module's appearance and disappearance to CallbackRegistry
 * under a fixed key.
 */
package com.dianping.picassocommonmodules;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.jse.JSThreadHelper;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.PaladinResources;

@PCSBModule(
        name = "popover"
)
@Keep
public class PopoverModule extends PicassoModule {

    /**
     * Key under which this module's appear and disappear events are dispatched to
     * CallbackRegistry.
     */
    public static final String KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE = "KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE";

    /**
     * Position codes for PopoverArgument.position. In codes 1 to 12 the first word is the side of
     * the anchor and the second is the alignment: TYPE_TOPLEFT sits above the anchor with left
     * edges aligned, and TYPE_LEFTTOP sits to its left with top edges aligned.
     */
    private static final int TYPE_TOPLEFT = 1;
    private static final int TYPE_TOPCENTER = 2;
    private static final int TYPE_TOPRIGHT = 3;
    private static final int TYPE_BOTTOMLEFT = 4;
    private static final int TYPE_BOTTOMCENTER = 5;
    private static final int TYPE_BOTTOMRIGHT = 6;
    private static final int TYPE_LEFTTOP = 7;
    private static final int TYPE_LEFTCENTER = 8;
    private static final int TYPE_LEFTBOTTOM = 9;
    private static final int TYPE_RIGHTTOP = 10;
    private static final int TYPE_RIGHTCENTER = 11;
    private static final int TYPE_RIGHTBOTTOM = 12;
    /**
     * These two codes also apply only when an anchor was found: 13 pins the popover to the
     * top-left, and 14 places it just below the anchor starting at the left edge.
     */
    private static final int TYPE_TOPFULLSCREEN = 13;
    private static final int TYPE_BOTTOMFULLSCREEN = 14;

    private final Object mLock = new Object();
    private PopoverArgument mArgument;
    private PopView popView;
    /**
     * Set true as soon as show starts; set false by hide or by a failed model computation. The
     * posted UI task checks it again, so a hide issued before the task runs keeps the view from
     * being added.
     */
    private boolean shown = false;

    static {
        PaladinResources.register("8e591b3b3e53579334bc78b75e6cefdc");
    }

    @Override
    public void destroy() {
        // The popover is removed before the disappear event is dispatched and the base class tears
        // down.
        hide(this.host);
        if(host instanceof PicassoViewController) {
            CallbackRegistry.getInstance().dispatchDisappear(KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE,
                    (PicassoViewController) host, null);
        }
        super.destroy();
    }

    @Override
    public void init() {
        super.init();
        if(host instanceof PicassoViewController) {
            CallbackRegistry.getInstance().dispatchAppear(KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE,
                    (PicassoViewController) this.host, null);
        }
    }

    /**
     * Frame wrapper around the PicassoView that the child controller renders into. The wrapper is
     * what gets added to and removed from the decor view.
     */
    private static class PopView extends FrameLayout {
        public PicassoView picassoView;

        public PopView(@NonNull Context context) {
            this(context, null);
        }

        public PopView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setPicassoView(PicassoView picassoView) {
            this.picassoView = picassoView;
            addView(picassoView);
        }
    }

    @PCSModel
    @Keep
    public static class PopoverArgument {
        public int vcId;
        public String anchorViewTag;
        /**
         * position takes a TYPE_ code; any other value leaves the margins at zero before offsets.
         * offsetX and offsetY are in dp.
         */
        public int position;
        public int offsetX;
        public int offsetY;
        public Integer rootVCId; // 传可访问的任意背景VCId,默认为宿主VC Id
    }

    @PCSBMethod(name = "show")
    @Keep
    public void show(PicassoHost host, PopoverArgument info, PicassoCallback callback) {
        if(host instanceof PicassoViewController) {
            computePopVc((PicassoViewController) host, info);
        }
    }

    @PCSBMethod(name = "hide")
    @Keep
    public void hide(PicassoHost host) {
        if(!(host instanceof PicassoViewController)) return;

        synchronized (mLock) {
            shown = false;
            removePopViewJSThread();
        }
    }

    @PCSBMethod(name = "isPopoverShow")
    @Keep
    public void isPopoverShow(PicassoHost host, PopoverArgument info, PicassoCallback callback) {
        synchronized (mLock) {
            callback.onComplete(new JSONBuilder().put("isShown", shown).toJSONObject());
        }
    }

    /**
     * The child's onLoad is dispatched before its model is computed. If computing throws, shown is
     * reset and nothing is posted.
     */
    private void computePopVc(final PicassoViewController viewController,
                                final PopoverArgument argument) {
        shown = true;

        // dispatch on load first
        viewController.callChildVCMethod(argument.vcId, "dispatchOnLoad", null);

        try {
            final PicassoModel model = viewController.computeChildVCModel(new JSONBuilder()
                    .put("vcId", argument.vcId).toJSONObject());
            JSThreadHelper.runOnUIThread(viewController.getHostId(), new Runnable() {
                @Override
                public void run() {
                    if(!shown) return; // check again
                    showPopView(viewController, model, argument);
                }
            });
        } catch (Exception e) {
            shown = false;
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. Any earlier popover is removed first, which also dispatches
     * onDisappear to its child, so this module attaches at most one PopView at a time.
     */
    private void showPopView(final PicassoViewController viewController,
                             final PicassoModel model, PopoverArgument argument) {
        synchronized (mLock) {
            if(!valid()) return;
            removePopViewUIThread();
            this.mArgument = argument;
            popView = createPopView();
            popView.picassoView.setChildVCPicassoView(true);
            popView.picassoView.setVCHost(viewController);

            // If the context is not an Activity, the popover is abandoned here, after the new
            // PopView was built but before onAppear is dispatched.
            getDecorView();
            if(mDecorView == null) return;

            // dispatchonAppear
            viewController.callChildVCMethod(argument.vcId, "dispatchOnAppear", null);
            viewController.renderChildVC(model, argument.vcId, popView.picassoView);

            //layout
            FrameLayout.LayoutParams lp = createLayoutParams(viewController, argument, popView.picassoView);
            mDecorView.addView(popView, lp);
            // textfield focus
            if(popView.picassoView.getFocusedView() != null) {
                InputMethodManager inputManager = (InputMethodManager) host.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputManager != null)
                    inputManager.showSoftInput(popView.picassoView.getFocusedView(), 0);
            }
        }
    }

    private void removePopViewJSThread() {
        if(host instanceof PicassoViewController) {
            ((PicassoViewController)host).postOnUIThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            removePopViewUIThread();
                        }
                    }
            );
        }
    }

    /**
     * Dispatches onDisappear whenever an argument is recorded, even if the view was never
     * attached. The view is detached only if it still has a parent and the activity is not
     * finishing. If nothing throws, all three references are cleared, so the decor view is looked
     * up again next time.
     */
    private void removePopViewUIThread() {
        synchronized (mLock) {
            try {
                if(this.mArgument != null && this.host instanceof PicassoViewController) {
                    ((PicassoViewController) host).callChildVCMethod(mArgument.vcId, "dispatchOnDisappear", null);
                }
                if(this.popView != null && getDecorView() != null
                        && popView.getParent() != null && valid()) {
                    popView.clearAnimation();
                    mDecorView.endViewTransition(popView);
                    mDecorView.removeView(popView);
                }
                this.popView = null;
                this.mArgument = null;
                this.mDecorView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a clickable, auto-adjusting PicassoView sized WRAP_CONTENT inside a WRAP_CONTENT
     * PopView, both on the host's context.
     */
    private PopView createPopView() {
        PicassoView peekMenuPicassoView = new PicassoView(host.getContext());
        peekMenuPicassoView.setAutoAdjust(true);
        peekMenuPicassoView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        peekMenuPicassoView.setClickable(true);

        PopView layout = new PopView(host.getContext());
        ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(vParams);
        layout.setPicassoView(peekMenuPicassoView);

        return layout;
    }

    /**
     * A context that is not an Activity makes the cast throw and counts as invalid, the same as a
     * finishing activity.
     */
    private boolean valid() {
        try {
            if(((Activity)this.host.getContext()).isFinishing()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The PopView gets MATCH_PARENT params and is placed by its top and left margins. Margins are
     * first computed in screen coordinates from the anchor, then made relative to the decor view.
     * Without a tag, or with no anchor found under the root view, the margins start at zero.
     */
    private FrameLayout.LayoutParams createLayoutParams(PicassoViewController host, PopoverArgument info, View popView) {
        int height = popView.getLayoutParams().height;
        int width = popView.getLayoutParams().width;
        // Offsets arrive in dp and are converted to pixels, so 10 dp at a density of 2 adds 20 px.
        int offsetX = PicassoUtils.dip2px(host.getContext(), info.offsetX);
        int offsetY = PicassoUtils.dip2px(host.getContext(), info.offsetY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        if (!TextUtils.isEmpty(info.anchorViewTag)) {
            View rootView;
            if (info.rootVCId != null) rootView = host.getVCView(info.rootVCId);
            else rootView = host.getHostView(); // 默认为宿主VC View
            View anchorView = rootView != null ?
                    rootView.findViewWithTag(info.anchorViewTag) : null;
            if (anchorView != null) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                int x = location[0], y = location[1], w = anchorView.getWidth(), h = anchorView.getHeight();
                // Example, TYPE_BOTTOMCENTER: an anchor at x=100, y=300 with w=80, h=40 and a
                // popover width of 200 gives topMargin 340 and leftMargin 100 - (200 - 80) / 2 =
                // 40, centring the popover under the anchor.
                switch (info.position) {
                    case TYPE_TOPLEFT:
                        params.topMargin = y - height;
                        params.leftMargin = x;
                        break;
                    case TYPE_TOPCENTER:
                        params.topMargin = y - height;
                        params.leftMargin = x - (width - w) / 2;
                        break;
                    case TYPE_TOPRIGHT:
                        params.topMargin = y - height;
                        params.leftMargin = x + w - width;
                        break;
                    case TYPE_BOTTOMLEFT:
                        params.topMargin = y + h;
                        params.leftMargin = x;
                        break;
                    case TYPE_BOTTOMCENTER:
                        params.topMargin = y + h;
                        params.leftMargin = x - (width - w) / 2;
                        break;
                    case TYPE_BOTTOMRIGHT:
                        params.topMargin = y + h;
                        params.leftMargin = x + w - width;
                        break;
                    case TYPE_LEFTTOP:
                        params.topMargin = y;
                        params.leftMargin = x - width;
                        break;
                    case TYPE_LEFTCENTER:
                        params.topMargin = y - (height - h) / 2;
                        params.leftMargin = x - width;
                        break;
                    case TYPE_LEFTBOTTOM:
                        params.topMargin = y + h - height;
                        params.leftMargin = x - width;
                        break;
                    case TYPE_RIGHTTOP:
                        params.topMargin = y;
                        params.leftMargin = x + w;
                        break;
                    case TYPE_RIGHTCENTER:
                        params.topMargin = y - (height - h) / 2;
                        params.leftMargin = x + w;
                        break;
                    case TYPE_RIGHTBOTTOM:
                        params.topMargin = y + h - height;
                        params.leftMargin = x + w;
                        break;
                    case TYPE_TOPFULLSCREEN:
                        params.topMargin = 0;
                        params.leftMargin = 0;
                        break;
                    case TYPE_BOTTOMFULLSCREEN:
                        params.topMargin = y + h;
                        params.leftMargin = 0;
                        break;
                }
            }
        }

        // offset
        params.topMargin += offsetY;
        params.leftMargin += offsetX;

        // Screen margins become decor-relative by subtracting the decor's screen position, and
        // negative results are clamped to zero. With the decor at screen y 50, a topMargin of 340
        // becomes 290, while one of 30 becomes 0.
        if(getDecorView() != null) {
            int[] location = new int[2];
            mDecorView.getLocationOnScreen(location);
            int top = params.topMargin - location[1];
            int left = params.leftMargin - location[0];
            params.topMargin = top > 0 ? top : 0;
            params.leftMargin = left > 0 ? left : 0;
        }
        return params;
    }

    /**
     * Decor view of the host activity, filled lazily by getDecorView and cleared after each
     * removal.
     */
    private FrameLayout mDecorView;

    /**
     * Returns null when the host context is not an Activity or its decor view is not a
     * FrameLayout, since the failing cast is caught here.
     */
    private FrameLayout getDecorView() {
        synchronized (mLock) {
            try {
                if(this.mDecorView == null) {
                    this.mDecorView = (FrameLayout) ((Activity)host.getContext()).getWindow().getDecorView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return this.mDecorView;
        }
    }

}
