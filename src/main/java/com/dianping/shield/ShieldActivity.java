/*
 * Hosts one fragment in a full-screen container and forwards activity results and permission
 * results to it. When a subclass enables the Shield title bar, onCreate hides the inherited
 * TitleBar and moves the content view into a ScTitleBarContainer before the fragment is attached.
 * The title-bar methods then go to a lazily built ScTitleBar; otherwise they go to the inherited
 * TitleBar. A global-layout listener on the decor view tracks keyboard show and hide, and
 * publishes each change as a resize event through JsEventDispatcher. Config property calls go to
 * ConfigPropertyProviderSingleton, and the loading, failed and empty views are built fresh on each
 * call.
 */
package com.dianping.shield;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.portal.feature.BindCaptureProviderInterface;
import com.dianping.portal.feature.ConfigPropertyChangeListener;
import com.dianping.portal.feature.ConfigPropertyProviderInterface;
import com.dianping.portal.feature.NavigatorHookInterface;
import com.dianping.portal.feature.PropertyHolderInterface;
import com.dianping.portal.feature.TitleBarProviderInterface;
import com.dianping.shield.component.widgets.ScTitleBar;
import com.dianping.shield.component.widgets.ScTitleBarContainer;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.ViewUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.ErrorEmptyView;
import com.dianping.widget.FailedView;
import com.dianping.widget.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShieldActivity extends MerchantActivity implements BindCaptureProviderInterface,
        ConfigPropertyProviderInterface, NavigatorHookInterface, TitleBarProviderInterface, com.dianping.shield.component.widgets.ScTitleBarProvider, LoadingAndLoadingMoreCreator
{
    /**
     * The hosted fragment, either found by the "fragment" tag after recreation or taken from
     * getFragment(). When neither yields one it stays null, and results are then not forwarded.
     */
    private Fragment mFragment;
    /**
     * Built once by getTitleBarContainer around contentRootView, and stays null while the Shield
     * title bar is disabled.
     */
    protected ScTitleBarContainer mTitleBarContainer;
    private View contentRootView;
    /**
     * Last reported keyboard state; a layout pass reports only when its own state differs from
     * this.
     */
    private boolean isKeyboardVisible = false;
    /**
     * Last reported keyboard height in pixels, never below zero. sendData reads it as the starting
     * height when the keyboard closes.
     */
    private int keyboardHeight = 0;

    public ShieldActivity() {
    }

    /**
     * Supplies the fragment to host. It is called only when no fragment tagged "fragment" exists
     * yet, and it may return null to leave the content empty.
     */
    protected abstract Fragment getFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repacking must come before initView. getTitleBarContainer captures contentRootView when
        // it is first built, and only repackContentViewToContianer sets that field, so a container
        // built earlier would wrap a null view.
        if (this.enableShieldTitleBar()) {
            this.getTitleBar().hide();
            this.repackContentViewToContianer();
        }

        this.initView(savedInstanceState);
        // The listener is attached to this activity's own decor view on each create.
        this.registerKeyboardListener(this);
    }

    protected void initView(Bundle savedInstanceState) {
        FragmentManager fm = this.getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment under this tag, so
        // reusing it avoids adding a second instance.
        this.mFragment = fm.findFragmentByTag("fragment");
        if (this.mFragment == null) {
            this.mFragment = this.getFragment();
        }

        if (this.mFragment != null) {
            FrameLayout containerView = new FrameLayout(this);
            containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The container takes a fixed framework id so that the transaction below can target it
            // by id; the tag used there matches the lookup above.
            containerView.setId(android.R.id.primary);
            super.setContentView(containerView);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(android.R.id.primary, this.mFragment, "fragment");
            // commitAllowingStateLoss lets the commit go through even after instance state was
            // saved, at the cost of losing that transaction on restore.
            ft.commitAllowingStateLoss();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass has handled the result, and only when a fragment is
        // hosted.
        if (this.mFragment != null) {
            this.mFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The fragment gets the standard callback, and it also gets onPermissionCheckCallback when it
     * implements PermissionCheckHelper.PermissionCallbackListener.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.mFragment != null) {
            this.mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (this.mFragment instanceof PermissionCheckHelper.PermissionCallbackListener) {
                ((PermissionCheckHelper.PermissionCallbackListener)this.mFragment).onPermissionCheckCallback(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Lazily builds the container around the ScTitleBar and contentRootView. It returns null
     * whenever enableShieldTitleBar() is false, so callers must check that flag before using the
     * result.
     */
    public ScTitleBarContainer getTitleBarContainer() {
        if (this.enableShieldTitleBar()) {
            if (this.mTitleBarContainer == null) {
                this.mTitleBarContainer = new ScTitleBarContainer(this, this.getScTitleBar(), this.contentRootView, false);
            }

            return this.mTitleBarContainer;
        } else {
            return null;
        }
    }

    protected ScTitleBar scTitleBar;

    /**
     * Built on first use with a left action that runs onBackPressed; returns null when the Shield
     * title bar is disabled.
     */
    public ScTitleBar getScTitleBar() {
        if (this.enableShieldTitleBar()) {
            if (this.scTitleBar == null) {
                this.scTitleBar = new ScTitleBar(this);
                this.scTitleBar.setDefaultLeftViewAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        ShieldActivity.this.onBackPressed();
                    }
                });
            }

            return this.scTitleBar;
        } else {
            return null;
        }
    }

    /**
     * Both the container and the bar get the flag, so the layout and the drawing of the bar agree.
     * The guard keeps the two getters, which return null when disabled, from being dereferenced.
     */
    public void setIsTransparentTitleBar(boolean isTransparentTitleBar) {
        if (this.enableShieldTitleBar()) {
            this.getTitleBarContainer().setIsTransparentTitleBar(isTransparentTitleBar);
            this.getScTitleBar().setTransparent(isTransparentTitleBar);
        }

    }

    private void repackContentViewToContianer() {
        // Captures the window's content view so that the container built next can wrap it.
        this.contentRootView = this.findViewById(16908290);
        ViewParent parentView = this.contentRootView.getParent();
        // If the content view has no ViewGroup parent, nothing is moved and the container is not
        // inserted.
        if(!(parentView instanceof ViewGroup)){
            return;
        }
        ViewGroup rootParentView = (ViewGroup)parentView;
        // The content view is detached first because a view can have only one parent; the
        // container, which now holds it, takes its place in the same parent.
        rootParentView.removeView(this.contentRootView);
        this.mTitleBarContainer = this.getTitleBarContainer();
        rootParentView.addView(this.mTitleBarContainer);
    }

    /**
     * Defaults to false. Subclasses override it to switch every title-bar method below from the
     * inherited TitleBar to the ScTitleBar.
     */
    protected boolean enableShieldTitleBar() {
        return false;
    }

    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 100);
    }

    public void setBarTitle(CharSequence title) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().setBarTitle(title);
        } else {
            this.setTitle(title);
        }

    }

    public void setBarSubtitle(CharSequence subtitle) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().setBarSubtitle(subtitle);
        } else {
            this.setSubtitle(subtitle);
        }

    }

    /**
     * Unlike setBarTitle, the disabled case goes to the inherited TitleBar directly and is skipped
     * when that bar is null.
     */
    public void setTitlebarBackground(Drawable drawable) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().setTitlebarBackground(drawable);
        } else if (this.getTitleBar() != null) {
            this.getTitleBar().setBackground(drawable);
        }

    }

    public void addRightViewItem(View rightView, String tag, View.OnClickListener listener) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().addRightViewItem(rightView, tag, listener);
        } else if (this.getTitleBar() != null) {
            this.getTitleBar().addRightViewItem(rightView, tag, listener);
        }

    }

    public void removeRightViewItem(String tag) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().removeRightViewItem(tag);
        } else if (this.getTitleBar() != null) {
            this.getTitleBar().removeRightViewItem(tag);
        }

    }

    public void removeAllRightViewItem() {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().removeAllRightViewItem();
        } else if (this.getTitleBar() != null) {
            this.getTitleBar().removeAllRightViewItem();
        }

    }

    public View findRightViewItemByTag(String tag) {
        if (this.enableShieldTitleBar()) {
            return this.getScTitleBar().findRightViewItemByTag(tag);
        } else {
            return this.getTitleBar() != null ? this.getTitleBar().findRightViewItemByTag(tag) : null;
        }
    }

    /**
     * With the Shield bar enabled this hides both side buttons. The inherited TitleBar ignores the
     * button flags.
     */
    public void setTitleCustomView(View titleView) {
        this.setTitleCustomView(titleView, false, false);
    }

    public void setTitleCustomView(View titleView, boolean showLeftButton, boolean showRightButton) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().setTitleCustomView(titleView, showLeftButton, showRightButton);
        } else if (this.getTitleBar() != null) {
            this.getTitleBar().setCustomContentView(titleView);
        }

    }

    /**
     * Only the ScTitleBar supports this flag; with the Shield bar disabled the call does nothing.
     */
    public void setShowLeftButton(boolean isShowLeftButton) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().setShowLeftButton(isShowLeftButton);
        }

    }

    public void setShowRightButton(boolean isShowRightButton) {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().setShowRightButton(isShowRightButton);
        }

    }

    /**
     * The fallback calls MerchantActivity's showTitleBar, spelled with a capital B, which is a
     * different method from this one.
     */
    public void showTitlebar() {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().showTitlebar();
        } else {
            super.showTitleBar();
        }

    }

    public void hideTitlebar() {
        if (this.enableShieldTitleBar()) {
            this.getScTitleBar().hideTitlebar();
        } else {
            super.hideTitleBar();
        }

    }

    /**
     * This and the four config property methods after it pass their arguments unchanged to
     * ConfigPropertyProviderSingleton.getInstance().
     */
    public String getConfigProperty(String propertyName) {
        return ConfigPropertyProviderSingleton.getInstance().getConfigProperty(propertyName);
    }

    public void registerConfigProperty(String propertyName, ConfigPropertyChangeListener listener) {
        ConfigPropertyProviderSingleton.getInstance().registerConfigProperty(propertyName, listener);
    }

    public PropertyHolderInterface getConfigPropertyHolder(String propertyName) {
        return ConfigPropertyProviderSingleton.getInstance().getConfigPropertyHolder(propertyName);
    }

    public boolean setPropertyHolderInterface(String propertyName, PropertyHolderInterface holder) {
        return ConfigPropertyProviderSingleton.getInstance().setPropertyHolderInterface(propertyName, holder);
    }

    public void unRegisterConfigProperty(String propertyName, ConfigPropertyChangeListener listener) {
        ConfigPropertyProviderSingleton.getInstance().unRegisterConfigProperty(propertyName, listener);
    }

    private void registerKeyboardListener(final Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // On API 24 and above, multi-window mode skips measurement entirely, so no
                // keyboard change is reported there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                    return;
                }

                Rect r = new Rect();
                View view = activity.getWindow().getDecorView();
                if (view != null) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    view.getWindowVisibleDisplayFrame(r);
                    // heightDiff is the visible height below the decor view's top, and
                    // keyboardHeightDiff is the hidden height under it. Example: a top of 0, a
                    // height of 2000 and a visible bottom of 1200 give heightDiff 1200 and scale
                    // 0.6, so the keyboard counts as visible with keyboardHeightDiff 800.
                    int heightDiff = r.bottom - location[1];
                    int keyboardHeightDiff = location[1] + view.getHeight() - r.bottom;
                    // The keyboard counts as shown once the visible frame covers less than 80% of the decor view.
                    float scale = (float)heightDiff / (float)view.getHeight();
                    boolean isKeyboardVisible = (double)scale < 0.8D;
                    // A change is reported only when visibility flips and the height differs from
                    // the last one, with a positive height when shown. A hidden state may still
                    // have a positive height, such as a navigation bar. Repeated layout passes with
                    // the same state send nothing.
                    if (isKeyboardVisible != ShieldActivity.this.isKeyboardVisible && keyboardHeightDiff != ShieldActivity.this.keyboardHeight && (isKeyboardVisible && keyboardHeightDiff > 0 || !isKeyboardVisible)) {
                        // sendData runs before keyboardHeight is updated, so on close it still
                        // reads the old height as the starting size. Negative differences are
                        // clamped to zero.
                        ShieldActivity.this.sendData(isKeyboardVisible, Math.max(0, keyboardHeightDiff));
                        ShieldActivity.this.keyboardHeight = Math.max(0, keyboardHeightDiff);
                        ShieldActivity.this.isKeyboardVisible = isKeyboardVisible;
                    }
                }

            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Publishes one resize event whose from and to sizes are in dip and stored as JSON text
     * strings, not nested objects. The parameter keyboardHeight is the new height, while
     * this.keyboardHeight is the last one reported. Opening goes from 0 to the new height and
     * closing goes from the last height to 0; the width stays the screen width in both cases.
     */
    private void sendData(boolean isOpen, int keyboardHeight) {
        JSONObject computedkeyboardData = new JSONObject();

        try {
            computedkeyboardData.put("action", "resize");
            JSONObject fromSize = new JSONObject();
            JSONObject toSize = new JSONObject();
            if (isOpen) {
                fromSize.put("width", ViewUtils.pxToDip(this, ViewUtils.getScreenWidthPixels(this)));
                fromSize.put("height", 0);
                toSize.put("width", ViewUtils.pxToDip(this, ViewUtils.getScreenWidthPixels(this)));
                toSize.put("height", ViewUtils.pxToDip(this, keyboardHeight));
            } else {
                fromSize.put("width", ViewUtils.pxToDip(this, ViewUtils.getScreenWidthPixels(this)));
                fromSize.put("height", ViewUtils.pxToDip(this, this.keyboardHeight));
                toSize.put("width", ViewUtils.pxToDip(this, ViewUtils.getScreenWidthPixels(this)));
                toSize.put("height", 0);
            }

            computedkeyboardData.put("from", fromSize.toString());
            computedkeyboardData.put("to", toSize.toString());
            com.dianping.titans.js.JsEventDispatcher.publish(computedkeyboardData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call builds a new view on this activity, so no instance is shared between callers; the
     * load-more methods reuse the same widget types.
     */
    @Override
    public View loadingView() {
        return new LoadingView(this);
    }

    @Override
    public View loadingFailedView() {
        return new FailedView(this);
    }

    @Override
    public View emptyView() {
        return new ErrorEmptyView(this);
    }

    @Override
    public View loadingMoreView() {
        return new LoadingView(this);
    }

    @Override
    public View loadingMoreFailedView() {
        return new FailedView(this);
    }

    /**
     * Intents passed here are handed to TitansIntentUtils.dealWithIntent with no other processing.
     */
    @Override
    public void disposeIntent(Intent intent) {
        TitansIntentUtils.dealWithIntent(intent);
    }

    public void bindCaptureProvider() {
    }
}
