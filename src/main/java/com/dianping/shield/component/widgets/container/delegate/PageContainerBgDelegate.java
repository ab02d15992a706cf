/*
 * Manages the background and mask layers of a page container: four FrameLayouts for page
 * background, recycler background, page mask and recycler mask, plus colors on the root and
 * content layout. Colors and single views set before setup are kept in fields and applied once
 * setup finds the layouts; later setters apply them at once. Recycler background views and the
 * recycler mask target follow scrolling through ScrollOffsetCallbacks on pageContainer, which set
 * their translationY to -dy. Section backgrounds arrive as an anchor-position-to-holder map:
 * updateSectionBgs diffs it against stored ChildBgInfo entries, and each content scroll re-anchors
 * every entry to its section's top and bottom. setPageContainer must run before the methods that
 * register callbacks or read the recycler view.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.framework.AgentHolder;
import com.dianping.agentsdk.framework.DimenHelper;
import com.dianping.agentsdk.pagecontainer.OnContentScrollListener;
import com.dianping.dppos.R;
import com.dianping.shield.component.entity.ChildBgInfo;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.node.itemcallbacks.ScrollOffsetCallback;
import com.dianping.shield.node.itemcallbacks.SectionBgViewMapListener;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PageContainerBgDelegate extends ViewGroupDelegate<ViewGroup> implements SectionBgViewMapListener {

    /*pageContainer*/
    private CommonPageContainer pageContainer;

    /*root*/
    private RelativeLayout contentLayout;
    /**
     * Taken from getView() in setup; receives pageBgColor.
     */
    private View pageRootView;
    /*bg*/
    private FrameLayout pageBgLayout;
    /**
     * Holds the views added by addRvBgView, section backgrounds included.
     */
    private FrameLayout rvBgLayout;

    /**
     * Maps each recycler background view to the callback that translates it on scroll.
     */
    private HashMap<View, ScrollOffsetCallback> cellCallbacks = new HashMap<>();
    /**
     * Zero means unset: setup applies a color only when it is non-zero.
     */
    private int pageBgColor;
    private int contentBgColor;
    private View pageBgView;
    private View rvBgView;

    /*mask*/
    private FrameLayout pageMaskLayout;
    private FrameLayout rvMaskLayout;
    private View pageMaskView;
    private View rvMaskView;
    private View rvMaskTargetView;
    /**
     * Created at most once; later setRvMask calls only change rvMaskTargetView.
     */
    private ScrollOffsetCallback rvMaskCallback;

    /*sectionsBg*/
    private HashMap<AgentHolder, ChildBgInfo> sectionBgInfos;
    /**
     * Registered once on the recycler view; re-anchors every section background on each reported
     * scroll.
     */
    private OnContentScrollListener contentScrollListener;
    /**
     * Spare map swapped with sectionBgInfos on each update, so the two maps alternate instead of
     * being reallocated.
     */
    private HashMap<AgentHolder, ChildBgInfo> tempBgInfos;

    public PageContainerBgDelegate(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        /*找到bgLayout*/
        pageBgLayout = (FrameLayout) getView().findViewById(R.id.page_bg_layout);
        rvBgLayout = (FrameLayout) getView().findViewById(R.id.rv_bg_layout);
        /*找到maskLayout*/
        pageMaskLayout = (FrameLayout) getView().findViewById(R.id.page_mask_layout);
        rvMaskLayout = (FrameLayout) getView().findViewById(R.id.rv_mask_layout);
        /*找到root*/
        pageRootView = getView();
        contentLayout = (RelativeLayout) getView().findViewById(R.id.content_layout);

        // The layer containers themselves are made non-clickable, non-focusable and disabled, so
        // they take no clicks or focus.
        pageBgLayout.setClickable(false);
        pageBgLayout.setFocusable(false);
        pageBgLayout.setEnabled(false);
        pageMaskLayout.setClickable(false);
        pageMaskLayout.setFocusable(false);
        pageMaskLayout.setEnabled(false);
        rvBgLayout.setClickable(false);
        rvBgLayout.setFocusable(false);
        rvBgLayout.setEnabled(false);
        rvMaskLayout.setClickable(false);
        rvMaskLayout.setFocusable(false);
        rvMaskLayout.setEnabled(false);


        /*应用backgroundColor和Bg*/
        if (pageBgColor != 0) {
            // Colors stored by earlier setters are applied here; a stored 0 counts as unset and is
            // skipped.
            pageRootView.setBackgroundColor(pageBgColor);
        }
        if (contentBgColor != 0) {
            contentLayout.setBackgroundColor(contentBgColor);
        }

        // Views stored by setters that ran before setup are placed now, replacing any existing
        // children.
        if (pageBgLayout != null && pageBgView != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.addView(pageBgView);
            pageBgLayout.setVisibility(View.VISIBLE);
        }

        if (pageMaskLayout != null && pageMaskView != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.addView(pageMaskView);
            pageMaskLayout.setVisibility(View.VISIBLE);
        }

        if (rvBgLayout != null && rvBgView != null) {
            rvBgLayout.removeAllViews();
            rvBgLayout.addView(rvBgView);
            rvBgLayout.setVisibility(View.VISIBLE);
        }

        if (rvMaskLayout != null && rvMaskView != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.addView(rvMaskView);
            rvMaskLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Needed before addRvBgView and setRvMask register scroll callbacks; setSectionBgViewMap and
     * computeAnchorLayoutParams call it directly.
     */
    public void setPageContainer(CommonPageContainer pageContainer) {
        this.pageContainer = pageContainer;
    }

    /**
     * 设置内容区的背景色
     *
     * @param color 填充色
     */
    public void setContentBgColor(int color) {
        // Stored as well, so setup can apply it if the content layout is not found yet.
        this.contentBgColor = color;
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(color);
        }
    }

    public void setPageBgColor(int color) {
        this.pageBgColor = color;
        if (pageRootView != null) {
            pageRootView.setBackgroundColor(color);
        }
    }

    /**
     * 在PageContent区显示一个背景View
     *
     * @param bgView         要添加的背景View
     * @param frameLayoutLps 确定bgView位置的frameLayoutLp
     */
    public void setPageBg(View bgView, FrameLayout.LayoutParams frameLayoutLps) {
        // A null view is ignored and leaves the current background in place.
        if (bgView == null) {
            return;
        }
        // Params go on the view even before setup, so the stored view keeps them when setup adds
        // it later.
        bgView.setLayoutParams(frameLayoutLps);

        if (pageBgLayout != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.addView(bgView);
            pageBgLayout.setVisibility(View.VISIBLE);
        }
        // Stored so setup can add it again; this replaces any previous page background.
        pageBgView = bgView;
    }

    /**
     * 用于绑定在PageContainerRecyclerView上的背景View
     *
     * @param bgView         背景View
     * @param frameLayoutLps 利用FrameLayout的Lps来确定背景View的属性
     */
    public void addRvBgView(final View bgView, FrameLayout.LayoutParams frameLayoutLps) {
        if (rvBgLayout == null) {
            return;
        }

        // Added next to the existing children, unlike setPageBg, so several recycler and section
        // backgrounds share this layer.
        rvBgLayout.addView(bgView, frameLayoutLps);
        rvBgLayout.setVisibility(View.VISIBLE);

        if (pageContainer != null) {
            // Translation is set, not added: a reported dy of 200 draws the view 200 px above its
            // laid-out place.
            ScrollOffsetCallback traversalCallback = new ScrollOffsetCallback() {
                @Override
                public void onScrollOffsetChanged(int dx, int dy) {
                    if (bgView != null) {
                        bgView.setTranslationY(-dy);
                    }
                }
            };
            pageContainer.addScrollOffsetCallback(traversalCallback);
            // A callback exists only when pageContainer was set at add time; views added earlier
            // get none.
            cellCallbacks.put(bgView, traversalCallback);
        }
    }

    /**
     * 在PageContainerRecyclerView上移除指定的bgView
     *
     * @param bgView 指定的bgView
     */
    public void removeRvBgView(View bgView) {
        if (rvBgLayout == null || bgView == null) {
            return;
        }

        if (rvBgLayout instanceof FrameLayout) {
            // Drops this view's callback entry and detaches the view from the layer.
            cellCallbacks.remove(bgView);
            rvBgLayout.removeView(bgView);
        }
    }

    /**
     * 在PageContent区加一个遮罩
     *
     * @param maskView       加上去的遮罩
     * @param frameLayoutLps 遮罩的具体布局
     */
    public void setPageMask(View maskView, FrameLayout.LayoutParams frameLayoutLps) {
        if (maskView == null) {
            return;
        }
        maskView.setLayoutParams(frameLayoutLps);
        if (pageMaskLayout != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.addView(maskView);
            pageMaskLayout.setVisibility(View.VISIBLE);
        }
        // Stored so setup can add it again; this replaces any previous page mask.
        pageMaskView = maskView;
    }

    /**
     * 在PageContainerRecyclerView内加一个遮罩View，并让bgView随滚动同步纵向位置
     *
     * @param maskView     加入的遮罩
     * @param bgView       随滚动进行纵坐标同步的View
     * @param frameLayoutP 遮罩View的具体布局
     */
    public void setRvMask(View maskView, View bgView, FrameLayout.LayoutParams frameLayoutP) {
        if (maskView == null) {
            return;
        }
        // The single callback reads the current target from this field.
        rvMaskTargetView = bgView;
        maskView.setLayoutParams(frameLayoutP);
        if (rvMaskLayout != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.addView(maskView);
            rvMaskLayout.setVisibility(View.VISIBLE);
        }
        rvMaskView = maskView;
        // Registered the first time setRvMask runs with pageContainer set; later calls only change
        // the target.
        if (pageContainer != null && rvMaskCallback == null) {
            rvMaskCallback = new ScrollOffsetCallback() {
                @Override
                public void onScrollOffsetChanged(int dx, int dy) {
                    View targetView = rvMaskTargetView;
                    if (targetView != null) {
                        /*把dy映射到bgView身上*/
                        targetView.setTranslationY(-dy);
                    }
                }
            };
            pageContainer.addScrollOffsetCallback(rvMaskCallback);
        }
    }

    /**
     * 将背景View与section绑定，并随section的位置更新布局
     *
     * @param sectionBgViewMap anchor position与holder绑定的map
     */
    @Override
    public void setSectionBgViewMap(@NotNull SparseArray<AgentHolder> sectionBgViewMap) {
        // Returns when the container has no recycler view.
        if (pageContainer.getRecyclerView() == null && !(pageContainer.getRecyclerView() instanceof PageContainerRecyclerView)) {
            return;
        }

        if (sectionBgViewMap.size() == 0 && sectionBgInfos == null) {//新旧都为空时无需处理
            return;
        }

        // The first call that carries sections creates the map and registers the one content
        // scroll listener. Later calls reuse the map while sectionBgInfos stays non-null, and the
        // listener is registered only once.
        if (sectionBgInfos == null) {
            sectionBgInfos = new HashMap<>(2);
        }
        if (contentScrollListener == null) {
            contentScrollListener = new OnContentScrollListener() {
                @Override
                public void onScrolled(boolean scrolled) {
                    // Only scrolls reported as true re-anchor; each entry is laid out against its
                    // section's current position.
                    if (scrolled && sectionBgInfos != null) {
                        for (Map.Entry<AgentHolder, ChildBgInfo> entry : sectionBgInfos.entrySet()) {
                            ChildBgInfo bgInfo = entry.getValue();
                            AgentHolder holder = entry.getKey();
                            applyChildBgInfo(holder, bgInfo);
                        }
                    }
                }
            };
            ((PageContainerRecyclerView) pageContainer.getRecyclerView()).addOnContentScrollListener(contentScrollListener);
        }
        // Runs after the map and the listener exist, so updateSectionBgs can rely on
        // sectionBgInfos being non-null.
        updateSectionBgs(sectionBgViewMap);
    }

    /**
     * Works on a copy of the holder's params with gravity -1, which computeAnchorLayoutParams
     * turns into top-start, so the holder's own params stay untouched.
     */
    private void applyChildBgInfo(final AgentHolder holder, final ChildBgInfo bgInfo) {
        FrameLayout.LayoutParams lastParams = copyLayoutParams(holder.layoutParams, -1);
        final FrameLayout.LayoutParams anchorParams = computeAnchorLayoutParams(bgInfo.anchorPosition, lastParams);
        // The position is computed now, but applied in a posted runnable after the current
        // message.
        holder.view.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams finalParams = anchorParams;
                // Null means the section has no span or anchor yet; the background then collapses
                // to 0 by 0.
                if (anchorParams == null) {
                    //给个固定值。。
                    finalParams = new FrameLayout.LayoutParams(0, 0);
                }
                // Compared with the last applied params, so a repeated scroll with an unchanged
                // anchor skips setLayoutParams.
                if (DimenHelper.isLayoutParamsChanged(bgInfo.layoutParams, finalParams)) {
                    holder.view.setLayoutParams(finalParams);
                }
                // Recorded even when unchanged, as the base for the next comparison.
                bgInfo.layoutParams = finalParams;
            }
        });
    }


    /**
     * Rebuilds the section map from newMap; matched holders are taken out of sectionBgInfos, so
     * what remains there afterwards is gone from newMap. Example: stored {A at 2, B at 5}, new {A
     * at 3, C at 7}: A keeps its info and is applied again since 2 differs from 3, C is added at 0
     * by 0 and then anchored, and B is left over and removed.
     */
    private void updateSectionBgs(@NotNull SparseArray<AgentHolder> newMap) {
        if (tempBgInfos == null) {
            tempBgInfos = new HashMap<>(2);
        }
        tempBgInfos.clear();
        for (int i = 0; i < newMap.size(); i++) {
            AgentHolder newHolder = newMap.valueAt(i);
            // Holders without a view are skipped, and so are treated like removed ones.
            if (newHolder == null || newHolder.view == null) {
                continue;
            }
            int newPrePosition = newMap.keyAt(i);
            // Taking the entry out here is what marks this holder as still present.
            ChildBgInfo oldBgInfo = sectionBgInfos.remove(newHolder);
            ChildBgInfo newBgInfo = new ChildBgInfo();
            newBgInfo.backgroundViewInfo = newHolder;
            newBgInfo.anchorPosition = newPrePosition;
            if (oldBgInfo != null) {
                // Keeps the old listener and last applied params, so the next comparison in
                // applyChildBgInfo starts from what is on screen.
                newBgInfo.onChildAttachStateChangeListener = oldBgInfo.onChildAttachStateChangeListener;
                newBgInfo.layoutParams = oldBgInfo.layoutParams;
                // Re-anchored at once only when the anchor moved or the holder params differ;
                // otherwise the next content scroll updates it.
                if (oldBgInfo.anchorPosition != newBgInfo.anchorPosition || DimenHelper.isLayoutParamsChanged(newBgInfo.backgroundViewInfo.layoutParams, oldBgInfo.backgroundViewInfo.layoutParams)) {
                    applyChildBgInfo(newHolder, newBgInfo);
                }
            } else {
                // New holders enter the recycler background layer at 0 by 0 until applyChildBgInfo
                // positions them.
                addRvBgView(newHolder.view, new FrameLayout.LayoutParams(0, 0));
                applyChildBgInfo(newHolder, newBgInfo);
            }

            tempBgInfos.put(newHolder, newBgInfo);
        }

        // Leftovers are holders absent from newMap; their views leave the layer and the map is
        // emptied.
        if (sectionBgInfos.size() != 0) {
            for (AgentHolder holder : sectionBgInfos.keySet()) {
                removeRvBgView(holder.view);
            }
            sectionBgInfos.clear();
        }

        // Swaps the maps: the rebuilt one becomes current and the emptied old one becomes the next
        // temp.
        HashMap<AgentHolder, ChildBgInfo> tempChildBgViewMails = sectionBgInfos;
        sectionBgInfos = tempBgInfos;
        tempBgInfos = tempChildBgViewMails;
    }

    /**
     * Builds new params with the input size and margins placed against the recycler view and the
     * section's vertical span; returns null when anchorPosition is negative, the recycler view is
     * missing, or the section has no top and bottom.
     */
    public FrameLayout.LayoutParams computeAnchorLayoutParams(int anchorPosition, FrameLayout.LayoutParams params) {
        if (anchorPosition < 0 || pageContainer.getRecyclerView() == null || !(pageContainer.getRecyclerView() instanceof PageContainerRecyclerView)) {
            return null;
        }
        FrameLayout.LayoutParams aimParams = new FrameLayout.LayoutParams(params.width, params.height);
        if (params.gravity == -1) {
            // Gravity -1 becomes top-start, written into the caller's params object.
            params.gravity = Gravity.TOP | Gravity.START;
        }
        // Layout direction 0 is left-to-right, so START resolves to LEFT.
        int absGravity = Gravity.getAbsoluteGravity(params.gravity, 0);
        int verticalGravity = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // The recycler view's right coordinate serves as the available width.
        int parentRight = pageContainer.getRecyclerView().getRight();
        switch (absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                if (params.width > 0) {
                    // Example: right 1080, width 200, no margins gives leftMargin 440; a width
                    // that is not positive (match or wrap) leaves it at 0.
                    aimParams.leftMargin = (parentRight - 0 - params.width)
                            / 2 + 0 + params.leftMargin - params.rightMargin;
                }
                break;
            case Gravity.RIGHT:
                if (params.width > 0) {
                    // Example: right 1080, width 200 and rightMargin 16 give leftMargin 864.
                    aimParams.leftMargin = parentRight - params.width - params.rightMargin;
                }
                break;
            case Gravity.LEFT:
            default:
                aimParams.leftMargin = 0 + params.leftMargin;
        }

        // Header rows come before the sections, so the adapter position is the anchor plus the
        // header count.
        int sectionRealPosition = anchorPosition + ((PageContainerRecyclerView) pageContainer.getRecyclerView()).getHeaderCount();
        Pair<Integer, Integer> headerSectionVerticalPosition = ((PageContainerRecyclerView) pageContainer.getRecyclerView()).getViewTopBottom(sectionRealPosition);
        // A missing pair, or a bottom of 0, counts as no usable span, so no params are produced.
        if (headerSectionVerticalPosition == null || headerSectionVerticalPosition.second == 0) {
            return null;
        }
        int top = headerSectionVerticalPosition.first;
        int bottom = headerSectionVerticalPosition.second;
        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                if (params.height > 0) {
                    // Example: top 600, bottom 900 and height 100 with no margins give topMargin
                    // 700.
                    aimParams.topMargin = top + (bottom - top - params.height)
                            / 2 + params.topMargin - params.bottomMargin;
                }
                break;
            case Gravity.BOTTOM:
                if (params.height > 0) {
                    // Example: bottom 900, height 100 and bottomMargin 10 give topMargin 790.
                    aimParams.topMargin = bottom - params.height - params.bottomMargin;
                }
                break;
            case Gravity.TOP:
            default:
                // Top-aligned: the section top plus topMargin, so 600 with a margin of 20 gives
                // 620.
                aimParams.topMargin = top + params.topMargin;
        }


        return aimParams;
    }

    /**
     * Copies the size and the four margins into fresh FrameLayout params; a null source gives
     * wrap-content both ways, and gravity always comes from the argument.
     */
    private FrameLayout.LayoutParams copyLayoutParams(ViewGroup.MarginLayoutParams lp, int gravity) {
        FrameLayout.LayoutParams flp;
        if (lp != null) {
            flp = new FrameLayout.LayoutParams(lp.width, lp.height);
            flp.leftMargin = lp.leftMargin;
            flp.rightMargin = lp.rightMargin;
            flp.topMargin = lp.topMargin;
            flp.bottomMargin = lp.bottomMargin;
        } else {
            flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        flp.gravity = gravity;

        return flp;
    }

    /**
     * 隐藏所有的背景View
     */
    public void hideBackgrounds() {
        // Empties and hides all four layers but keeps stored views, colors, callbacks and section
        // maps, so a later setup adds the stored page and mask views again.
        if (pageBgLayout != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.setVisibility(View.GONE);
        }

        if (rvBgLayout != null) {
            rvBgLayout.removeAllViews();
            rvBgLayout.setVisibility(View.GONE);
        }

        if (pageMaskLayout != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.setVisibility(View.GONE);
        }

        if (rvMaskLayout != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 释放内存
     */
    @Override
    public void clearState() {
        // Zero restores the unset state that setup checks for.
        pageBgColor = 0;
        contentBgColor = 0;

        pageBgView = null;
        rvBgView = null;
        pageMaskView = null;
        rvMaskView = null;
        rvMaskTargetView = null;

        if (pageBgLayout != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.setVisibility(View.GONE);
        }
        if (rvBgLayout != null) {
            rvBgLayout.removeAllViews();
            rvBgLayout.setVisibility(View.GONE);
        }
        if (pageMaskLayout != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.setVisibility(View.GONE);
        }
        if (rvMaskLayout != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.setVisibility(View.GONE);
        }
        if (pageRootView != null) {
            pageRootView.setBackground(null);
        }
        if (contentLayout != null) {
            contentLayout.setBackground(null);
        }


        // Dropping the section maps lets the next non-empty setSectionBgViewMap start fresh;
        // contentScrollListener and rvMaskCallback are kept, so they are not registered again.
        if (sectionBgInfos != null) {
            sectionBgInfos.clear();
            sectionBgInfos = null;
        }
        if (tempBgInfos != null) {
            tempBgInfos.clear();
            tempBgInfos = null;
        }

        // Emptied, not nulled, because addRvBgView puts into it without a null check.
        if (cellCallbacks != null) {
            cellCallbacks.clear();
        } else {
            cellCallbacks = new HashMap<>();
        }

        // After the layout references below are nulled, setters only store values until setup
        // finds the layouts again.
        super.clearState();
        pageRootView = null;
        pageBgLayout = null;
        rvBgLayout = null;
        pageMaskLayout = null;
        rvMaskLayout = null;
        contentLayout = null;
    }

    /**
     * Empty; the cleanup of views and maps happens in clearState.
     */
    public void onDestroyHook() {

    }
}
