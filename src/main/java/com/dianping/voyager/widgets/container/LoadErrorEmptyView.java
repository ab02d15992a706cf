/*
 * A FrameLayout overlay that shows one of three state panels (loading, error or empty) above other
 * content, or hides itself on success. initViews inflates the layout whose id comes from
 * ComponentConfig, finds the three LinearLayout panels and their TextViews, and saves each panel's
 * original children. setModel then shows one panel, optionally puts a caller's view in it and sets
 * its text. onRecycle rebuilds the panels from the saved children and drops the retry listener.
 * When the configured layout id is 0, nothing is inflated, every panel field stays null, and the
 * public methods do nothing.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.shield.component.utils.ComponentConfig;
import com.dianping.shield.component.utils.ComponentConfigManager;
import com.dianping.shield.preload.PreloadListener;

import java.util.ArrayList;

/**
 * loading/error/success 横切面
 * 在loading/error/empty时来展示对应的状态
 */
public class LoadErrorEmptyView extends FrameLayout implements PreloadListener {
    /**
     * Panels and their text views are looked up by id in the inflated layout; they stay null when
     * the configured layout id is 0, which is why each method null-checks them.
     */
    LinearLayout loadingLayout;
    TextView loadingView;
    LinearLayout errorLayout;
    TextView errorView;
    LinearLayout emptyLayout;
    TextView emptyView;

    /**
     * These hold each panel's children as they were right after inflation; resetViews re-adds them
     * so that views swapped in by setLoadingView, setErrorView, setEmptyView or setModel are
     * dropped again.
     */
    private ArrayList<View> loadingViews;
    private ArrayList<View> errorViews;
    private ArrayList<View> emptyViews;

    /**
     * The listener is called when the error panel is clicked and is cleared in onRecycle, so a
     * recycled view does not keep a reference to the old caller.
     */
    OnRetryListener retryListener;
    private ComponentConfig config;

    static {
        com.meituan.android.paladin.b.a("fa0a1587bee38cb12601d9c817b20a9e");
    }

    public LoadErrorEmptyView(Context context) {
        super(context);
        initViews();
    }

    public LoadErrorEmptyView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initViews();
    }

    /**
     * Reads the config first, because the layout id decides whether any view exists; each panel
     * starts GONE so nothing shows until setModel is called.
     */
    private void initViews() {
        config = ComponentConfigManager.instance.getConfig().getLoadErrorEmptyConfig();
        if (config.getErrorLayout() == 0) {
            return;
        }
        // Passing this as root attaches the inflated views directly to this FrameLayout, so
        // findViewById below can reach the panels.
        inflate(getContext(), config.getErrorLayout(), this);
        emptyLayout = (LinearLayout)findViewById(R.id.voyager_empty_layout);
        emptyView = (TextView)findViewById(R.id.voyager_empty_view);
        emptyLayout.setVisibility(View.GONE);
        emptyViews = new ArrayList<View>();
        for (int i = 0; i < emptyLayout.getChildCount(); i++){
            emptyViews.add(emptyLayout.getChildAt(i));
        }

        loadingLayout = (LinearLayout)findViewById(R.id.voyager_loading_layout);
        loadingView = (TextView)findViewById(R.id.voyager_loading_view);
        loadingLayout.setVisibility(View.GONE);
        loadingViews = new ArrayList<View>();
        for (int i = 0; i < loadingLayout.getChildCount(); i++){
            loadingViews.add(loadingLayout.getChildAt(i));
        }

        errorLayout = (LinearLayout) findViewById(R.id.voyager_error_layout);
        errorView = (TextView) findViewById(R.id.voyager_error_view);
        errorViews = new ArrayList<View>();
        for (int i = 0; i < errorLayout.getChildCount(); i++){
            errorViews.add(errorLayout.getChildAt(i));
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            // The click target is the whole error panel rather than its text, so a tap anywhere on
            // the panel triggers a retry.
            errorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetryClick(v);
                    }
                }
            });
        }
    }

    /**
     * 自定义loadingView
     */
    public void setLoadingView(View loadingView) {
        // Replaces every child of the loading panel, including the TextView held in loadingView,
        // which then still gets text from setModel but is no longer shown until onRecycle restores
        // it.
        if (loadingLayout != null) {
            loadingLayout.removeAllViews();
            loadingLayout.addView(loadingView);
        }
    }

    /**
     * 自定义errorView
     */
    public void setErrorView(View errorView) {
        // The errorView field still points at the removed TextView, so setErrorText and setModel
        // change a detached view until resetViews puts the original children back.
        if (errorLayout != null) {
            errorLayout.removeAllViews();
            errorLayout.addView(errorView);
        }
    }

    /**
     * 设置error文案
     */
    public void setErrorText(String errorText) {
        // Null or empty text is ignored, so the current error text stays as it is.
        if (errorView != null && !TextUtils.isEmpty(errorText)) {
            errorView.setText(errorText);
        }
    }

    /**
     * 自定义emptyView
     */
    public void setEmptyView(View emptyView) {
        if (emptyLayout != null) {
            emptyLayout.removeAllViews();
            emptyLayout.addView(emptyView);
        }
    }

    public interface OnRetryListener {
        void onRetryClick(View v);
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Describes one state for setModel: the status picks the panel, text goes to that panel's
     * TextView, and view, if set, is shown in place of the panel's own children.
     */
    public static class StatusModel {
        /**
         * This initial value is replaced by the configured error text as soon as the class is
         * initialised.
         */
        public static String defaultErrorText = "网络连接失败 点击重新加载";
        public static String defaultEmptyText = "没有找到您所需要的信息";
        public LoadStatusEnum status = LoadStatusEnum.SUCCESS;
        public String text;
        private View view;
        /**
         * Passing this empty default with LOADING hides the loading TextView, so only the rest of
         * the loading panel shows.
         */
        public static String defaultLoadingText = "";
        public StatusModel(String text, LoadStatusEnum status) {
            this.text = text;
            this.status = status;
        }

        static {
            //设置默认值
            defaultErrorText = ComponentConfigManager.instance.getConfig().getLoadErrorEmptyConfig().getErrorText();
        }
    }

    public enum LoadStatusEnum {
        LOADING, ERROR, EMPTY, SUCCESS
    }

    /**
     * Does nothing when the model is null or any panel is missing. Otherwise it shows only the
     * panel for the status and sets that panel's text, then makes this view visible for every
     * status except SUCCESS.
     */
    public void setModel(StatusModel statusModel) {
        if (statusModel == null || emptyLayout == null || errorLayout == null || loadingLayout == null) {
            return;
        }
        if (config.getErrorLayout() == 0) {
            return;
        }

        switch (statusModel.status) {
            case EMPTY:
                emptyLayout.setVisibility(View.VISIBLE);
                if (statusModel.view != null) {
                    // A view can have only one parent, so it is detached from wherever it sits
                    // before it is added here.
                    if (statusModel.view.getParent() != null) {
                        if (statusModel.view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) statusModel.view.getParent()).removeView(statusModel.view);
                        } else {
                            emptyLayout.removeView(statusModel.view);
                        }
                    }
                    // If the parent is not a ViewGroup, the view may still be attached after the
                    // step above; in that case it is not added, and the panel keeps its own
                    // children visible.
                    if (statusModel.view.getParent() == null) {
                        setChildrenVisibility(emptyLayout, GONE);
                        addStatusView(emptyLayout, statusModel.view);
                    }
                }
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (emptyView != null) {
                    // The text is set even when it is null or empty, so a model with null text
                    // clears the empty message.
                    emptyView.setText(statusModel.text);
                }
                break;
            case ERROR:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (statusModel.view != null) {
                    if (statusModel.view.getParent() != null) {
                        if (statusModel.view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) statusModel.view.getParent()).removeView(statusModel.view);
                        } else {
                            errorLayout.removeView(statusModel.view);
                        }
                    }
                    if (statusModel.view.getParent() == null) {
                        setChildrenVisibility(errorLayout, GONE);
                        addStatusView(errorLayout, statusModel.view);
                    }
                }
                loadingLayout.setVisibility(View.GONE);
                if (errorView != null) {
                    errorView.setText(statusModel.text);
                }
                break;
            case LOADING:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // Unlike EMPTY and ERROR, the panel is made visible before the custom view is
                // added; the resulting state is the same.
                if (statusModel.view != null) {
                    if (statusModel.view.getParent() != null) {
                        if (statusModel.view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) statusModel.view.getParent()).removeView(statusModel.view);
                        } else {
                            loadingLayout.removeView(statusModel.view);
                        }
                    }
                    if (statusModel.view.getParent() == null) {
                        setChildrenVisibility(loadingLayout, GONE);
                        addStatusView(loadingLayout, statusModel.view);
                    }
                }
                if (loadingView != null) {
                    // For example, text "正在加载" shows the TextView with that string, while null or
                    // "" hides the TextView but leaves the rest of the loading panel visible.
                    if (!TextUtils.isEmpty(statusModel.text)) {
                        loadingView.setVisibility(VISIBLE);
                        loadingView.setText(statusModel.text);
                    } else {
                        loadingView.setVisibility(GONE);
                    }
                }
                break;
            case SUCCESS:
            default:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // SUCCESS and any status not listed hide the whole overlay, and the check below is
                // skipped, so it stays hidden.
                setVisibility(View.GONE);
        }
        if (statusModel.status != LoadStatusEnum.SUCCESS) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Width and height come from the view's existing layout params when it has some; otherwise it
     * is wrapped and centred in the panel.
     */
    private void addStatusView(LinearLayout layout, View view) {
        if (config.getErrorLayout() == 0) {
            return;
        }
        if (view == null || layout == null) {
            return;
        }
        LinearLayout.LayoutParams lp;
        if (view.getLayoutParams() == null) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
        } else {
            lp = new LinearLayout.LayoutParams(view.getLayoutParams());
        }
        layout.addView(view, lp);
    }

    /**
     * Hides the panel's own children so that only the caller's view, added right after, is seen;
     * resetViews makes them visible again.
     */
    private void setChildrenVisibility(ViewGroup viewGroup, int visibility) {
        if (config.getErrorLayout() == 0) {
            return;
        }
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Runs on recycle. It puts each panel back to its saved children with empty text and VISIBLE
     * state, and removes any custom views added since, so the next setModel starts clean.
     */
    private void resetViews(){
        if (emptyLayout!=null){
            emptyLayout.removeAllViews();
            for (View view : emptyViews){
                if(view instanceof TextView){
                    ((TextView)view).setText("");
                }
                view.setVisibility(VISIBLE);
                emptyLayout.addView(view);
            }
        }

        if (errorLayout != null){
            errorLayout.removeAllViews();
            for (View view : errorViews){
                if(view instanceof TextView){
                    ((TextView)view).setText("");
                }
                view.setVisibility(VISIBLE);
                errorLayout.addView(view);
            }
        }

        if (loadingLayout != null){
            loadingLayout.removeAllViews();
            for (View view : loadingViews){
                if (view instanceof TextView){
                    ((TextView)view).setText("");
                }
                view.setVisibility(VISIBLE);
                loadingLayout.addView(view);
            }
        }
    }


    /**
     * Nothing is prepared ahead of time; all setup happens in the constructors.
     */
    @Override
    public void onPreload() {

    }

    /**
     * The text is cleared and the listener dropped, so a reused instance shows nothing from its
     * previous use and calls no old callback.
     */
    @Override
    public void onRecycle() {
        resetViews();
        retryListener = null;
    }
}
