/*
 * Arrow icon that opens a popup list of international dialling codes and writes the chosen one
 * back. The constructors read styled attributes naming a code text view and an anchor view
 * elsewhere in the layout; both are looked up once, after the first global layout. Arrow clicks
 * arrive through a throttled RxView subscription held in a CompositeSubscription, which is cleared
 * on detach and rebound on reattach. The popup is built lazily on the first enabled click. A
 * selection updates the code text and reports the parsed code to the InterCodeSelectListener.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter.Item2;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 带箭头的国际手机区号选择View
 */
public class InterCodeChoiceView extends FrameLayout {

    /**
     * Id of a TextView, found by the ancestor search, that shows the current code label; -1 means
     * none.
     */
    private int codeTextId;
    /**
     * Id of the ViewGroup the popup is anchored to; -1 means the parent is used instead.
     */
    private int anchorViewId;
    private int horizontalOffset;
    private int verticalOffset;
    /**
     * Gate for onArrowClicked; while false, clicks never open the popup.
     */
    private boolean enabled;
    /**
     * Passed both to item creation and to showPopup each time the popup is shown.
     */
    private boolean showSelector;

    private TextView codeText;
    private View anchorView;
    private ImageView arrowIcon;
    private PopupListWindow popupWindow;

    /**
     * Holds the arrow click subscription; whether it is empty tells onAttachedToWindow if it must
     * bind again.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private InterCodeSelectListener selectListener;

    static {
        PaladinResources.register("ad304aebe3fa07755a79217edef6b35a");
    }

    public InterCodeChoiceView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public InterCodeChoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public InterCodeChoiceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, all six fields keep Java
        // defaults: ids 0, offsets 0, and enabled and showSelector false.
        if (attrs != null) {
            // attributes in order: anchorView, enable, horizontalOffset, showSelector, showView, verticalOffset
            TypedArray array = context.obtainStyledAttributes(attrs,
                    new int[]{R.attr.iccv_interCodeAnchorView, R.attr.iccv_interCodeEnable,
                    R.attr.iccv_interCodeHorizontalOffset, R.attr.iccv_interCodeShowSelector,
                    R.attr.iccv_interCodeShowView, R.attr.iccv_interCodeVerticalOffset});
            // Indices follow the requested attr array, so index 4 is iccv_interCodeShowView
            // feeding codeTextId and index 0 is the anchor; reordering the array means updating
            // every index.
            codeTextId = array.getResourceId(4, -1);
            anchorViewId = array.getResourceId(0, -1);
            horizontalOffset = array.getDimensionPixelSize(2, 0);
            verticalOffset = array.getDimensionPixelSize(5, 0);
            enabled = array.getBoolean(1, true);
            showSelector = array.getBoolean(3, false);
            array.recycle();
        }

        // The lookups wait for layout because getParent() is still null while the constructor
        // runs; the listener removes itself, so the search and the label reset happen on the first
        // layout pass only.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (codeTextId != -1) {
                    codeText = findAncestorView(getParent(), codeTextId, TextView.class);
                }
                if (codeText != null) {
                    codeText.setText(InterCodeHelper.getCurrentInterCodeLabel());
                }
                if (anchorViewId != -1) {
                    anchorView = findAncestorView(getParent(), anchorViewId, ViewGroup.class);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Attaches the layout to this view and keeps its arrow ImageView, which is the click
        // target for everything below.
        arrowIcon = (ImageView) LayoutInflater.from(context).inflate(PaladinResources.resolve(R.layout.epassport_view_intercode), this, true).findViewById(R.id.epassport_view_inter_code_iv);
        bindClicks();
    }

    @Override
    public boolean performClick() {
        // Routes programmatic clicks through the arrow, so they pass the same one-second throttle
        // and enabled check as taps.
        return arrowIcon.performClick();
    }

    private void bindClicks() {
        // throttleFirst keeps the first click in each one-second window: taps at 0 ms and 400 ms
        // open the popup once, and a tap at 1200 ms is delivered again.
        subscriptions.add(
                com.jakewharton.rxbinding.view.RxView.clicks(arrowIcon)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(ArrowClickAction.create(this))
        );
    }

    final void onArrowClicked(Void __) {
        if (enabled) {
            showPopup();
        }
    }

    private void showPopup() {
        // createPopup leaves the window null when the context is not a FragmentActivity, so the
        // second check turns the click into a no-op.
        if (popupWindow == null) {
            createPopup();
        }
        if (popupWindow != null) {
            popupWindow.showPopup(showSelector);
        }
    }

    /**
     * Builds the window once and hands it the anchor, the items made from
     * InterCodeHelper.interCodeNames, the item layout and both offsets; later clicks reuse the
     * same window.
     */
    private void createPopup() {
        if (popupWindow == null && getContext() instanceof FragmentActivity) {
            popupWindow = new PopupListWindow<>((FragmentActivity) getContext());
            popupWindow.setListener(new PopupListWindow.PopupListListener() {
                @Override
                public void onShow() {
                    // Rotations are relative, so each show and dismiss pair returns the arrow to
                    // its starting angle.
                    arrowIcon.animate().rotationBy(180).start();
                }

                @Override
                public void onItemSelected(PopupListAdapter.Item2 item) {
                    // Null or empty selections are ignored and leave both the label and the
                    // listener untouched.
                    if (item == null || TextUtils.isEmpty(item.getText())) {
                        return;
                    }
                    if (codeText != null) {
                        codeText.setText(item.getText());
                    }
                    if (selectListener != null) {
                        // The listener receives the numeric code parsed from the item text, not
                        // the text itself.
                        selectListener.onCodeSelected(InterCodeHelper.parseInterCode(item.getText()));
                    }
                }

                @Override
                public void onDismiss() {
                    arrowIcon.animate().rotationBy(-180).start();
                }
            });
            if (anchorView != null) {
                popupWindow.showAt(anchorView,
                        PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), showSelector),
                        PaladinResources.resolve(R.layout.epassport_popup_list_item),
                        horizontalOffset, verticalOffset
                );
            } else {
                // Without a resolved anchor the popup is anchored to this view's parent.
                popupWindow.showAt((View) getParent(),
                        PopupListAdapter.createItems(Arrays.asList(InterCodeHelper.interCodeNames), showSelector),
                        PaladinResources.resolve(R.layout.epassport_popup_list_item),
                        horizontalOffset, verticalOffset
                );
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the constructor's subscription is still present, so binding happens
        // here only after a detach has cleared it.
        if (!subscriptions.hasSubscriptions()) {
            bindClicks();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the click subscription; it is bound again when the view is reattached.
        subscriptions.clear();
    }

    public void setOnInterCodeSelectListener(final InterCodeSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Walks up from parent and searches each ancestor's whole subtree with findViewById, so the
     * nearest ancestor containing the id wins. A match of the wrong type returns null without
     * searching higher, and reaching a parent that is not a ViewGroup also returns null.
     */
    private <T> T findAncestorView(ViewParent parent, @IdRes int viewId, Class<T> type) {
        if (parent instanceof ViewGroup) {
            View view = ((ViewGroup) parent).findViewById(viewId);
            if (view != null) {
                if (type.isAssignableFrom(view.getClass())) {
                    //noinspection unchecked
                    return (T) view;
                }
                return null;
            } else {
                return findAncestorView(parent.getParent(), viewId, type);
            }
        }

        return null;
    }

    /**
     * Called only for non-empty selections, with the code already parsed to an int.
     */
    public interface InterCodeSelectListener {
        void onCodeSelected(int interCode);
    }
}
