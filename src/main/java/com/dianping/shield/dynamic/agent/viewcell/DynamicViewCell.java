/*
 * Adapts a DynamicModuleStruct (sections, rows, header and footer items, and loading, failed and
 * empty views) to the Shield section/row view-cell callbacks. setDynamicModuleStruct copies the
 * struct's section list and status fields into this cell. The list framework then queries counts,
 * view types, dividers, hover settings and exposure rules, and creates and binds views whose class
 * is chosen from the cell type registered for each view type. Clicks, hover changes, exposures and
 * appear/disappear events go back to the host DynamicAgent, mostly as named script methods read
 * from each item's cell info. Appear events record the item and a timestamp so the matching
 * disappear event reaches the same item and can report time on screen; destroy releases these maps
 * and the host, so it must be the last call.
 */
package com.dianping.shield.dynamic.agent.viewcell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.BackgroundViewInfo;
import com.dianping.agentsdk.framework.BgViewSettingInterface;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.RowDataInterface;
import com.dianping.agentsdk.framework.SectionHeaderFooterDrawableInterface;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;
import com.dianping.agentsdk.sectionrecycler.divider.CellDividerProvider;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.items.DynamicModuleBaseCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleContainerBaseCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleGridCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleHoverBottomCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleHoverTopCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleNormalCellItem;
import com.dianping.shield.dynamic.items.DynamicModulePagerCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleScrollCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleSectionItem;
import com.dianping.shield.dynamic.items.DynamicModuleStruct;
import com.dianping.shield.dynamic.items.DynamicModuleTabCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleWaterFallCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleWaterFallSectionItem;
import com.dianping.shield.dynamic.objects.DynamicModuleHoverInfo;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.DynamicAgentProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleCellItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.utils.LinkTypeResolver;
import com.dianping.shield.dynamic.views.DMBaseMarginView;
import com.dianping.shield.dynamic.views.DMEmptyView;
import com.dianping.shield.dynamic.views.DMGridView;
import com.dianping.shield.dynamic.views.DMHoverBottomView;
import com.dianping.shield.dynamic.views.DMHoverTopView;
import com.dianping.shield.dynamic.views.DMNormalView;
import com.dianping.shield.dynamic.views.DMPagerView;
import com.dianping.shield.dynamic.views.DMScrollView;
import com.dianping.shield.dynamic.views.DMTabView;
import com.dianping.shield.dynamic.views.DMWaterFallView;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.BottomPositionInterface;
import com.dianping.shield.feature.CellExposedInterface;
import com.dianping.shield.feature.CellMoveStatusInterface;
import com.dianping.shield.feature.ExposeInterface;
import com.dianping.shield.feature.ExtraCellBottomInterface;
import com.dianping.shield.feature.ExtraCellExposedInterface;
import com.dianping.shield.feature.ExtraCellMoveStatusInterface;
import com.dianping.shield.feature.CellAppearInterface;
import com.dianping.shield.feature.SectionTitleProvider;
import com.dianping.shield.feature.SetBottomInterface;
import com.dianping.shield.feature.StaggeredGridCellInfoInterface;
import com.dianping.shield.feature.TopPositionInterface;
import com.dianping.shield.node.useritem.TopState;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.itemcallbacks.MoveStatusCallback;
import com.dianping.shield.node.useritem.HoverState;
import com.dianping.shield.viewcell.BaseViewCell;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every query reads the section list copied in setDynamicModuleStruct. Several methods dereference
 * mCurrentModuleStruct without a null check, so the struct must be set before the framework first
 * asks for data.
 */
public class DynamicViewCell extends BaseViewCell implements BgViewSettingInterface, RowDataInterface,
        SectionHeaderFooterDrawableInterface, CellDividerProvider, BottomPositionInterface,
        CellExposedInterface, CellMoveStatusInterface, ExposeInterface, ExtraCellBottomInterface,
        ExtraCellExposedInterface, ExtraCellMoveStatusInterface, CellAppearInterface, SectionTitleProvider,
        SetBottomInterface, StaggeredGridCellInfoInterface, TopPositionInterface {
    /**
     * Sentinel returned by the section header and footer height getters when the section is
     * missing or its height is NaN; explicit heights are converted with ViewUtils.dip2px instead.
     */
    private static final float DEFAULT_HEADER_HEIGHT = -1;
    private static final float DEFAULT_FOOTER_HEIGHT = -1;

    /**
     * Pseudo row numbers for section header (-1) and footer (-2). Normal rows are 0 or more, so
     * these keep header and footer positions apart from real rows in setSectionRow, clickCell,
     * onExpose, the "section_row" timing keys and the CellInfo keys of pendingDisappearCellItems.
     */
    private static final int HEADER_ROW_INDEX = -1;
    private static final int FOOTER_ROW_INDEX = -2;

    /**
     * Set in the constructor and cleared by destroy; callbacks that fire after destroy would
     * dereference null here.
     */
    private DynamicAgent hostAgent;

    /**
     * Copied from the struct in setDynamicModuleStruct. The retry listeners write LOADING into the
     * struct, not into these copies, so the values returned by loadingStatus and loadingMoreStatus
     * change only when a struct is set again.
     */
    private CellStatus.LoadingMoreStatus mLoadingMoreStatus = CellStatus.LoadingMoreStatus.UNKNOWN;
    private CellStatus.LoadingStatus mLoadingStatus = CellStatus.LoadingStatus.UNKNOWN;
    /**
     * The struct last passed to setDynamicModuleStruct; the view-type map, hover registry and
     * loading, failed, empty and load-more items are all read from it.
     */
    private DynamicModuleStruct mCurrentModuleStruct;
    /**
     * Shares the struct's list rather than copying it, so changes to the struct's list show here.
     * It can become null when the struct carries none; most readers check for that, but
     * updateView, linkPrevious, linkNext and the header/footer view-type getters index it
     * directly.
     */
    private List<DynamicModuleSectionItem> mSectionItemList = new ArrayList<>();
    /**
     * Gates only the module-level onAppear and onDisappear host calls; per-cell callbacks depend
     * on their own script names instead.
     */
    private boolean enableOnScreenNotice;

    /**
     * Taken from the host once at construction; the three set-bottom getters return it only when
     * it implements SetBottomFunctionInterface.
     */
    private PageContainerInterface pageContainer;

    /**
     * Integer codes read from a cell's "separatorLineStyle" key and mapped by intToStyle; any
     * other value falls back to AUTO.
     */
    private static final int DIVIDER_TYPE_AUTO = -1;
    private static final int DIVIDER_TYPE_NONE = 0;
    private static final int DIVIDER_TYPE_TOP = 1;
    private static final int DIVIDER_TYPE_MIDDLE = 2;
    private static final int DIVIDER_TYPE_BOTTOM = 3;
    private static final int DIVIDER_TYPE_SINGLE = 4;

    /**
     * Item recorded at appear time for each on-screen cell, keyed by section, row and cell type.
     * Lookups build a fresh CellInfo, so they rely on CellInfo comparing by its fields. Entries
     * are removed only when a container item is force-disappeared; other entries stay until
     * overwritten or destroy.
     */
    private Map<CellInfo, IDynamicModuleCellItem> pendingDisappearCellItems;
    /**
     * Appear time in milliseconds keyed by "section_row", for example "2_5" for a row or "2_-1"
     * for the header of section 2. A re-appear overwrites the entry; offScreenCallback uses it to
     * compute "duration".
     */
    private Map<String, Long> mapOnScreenTime;

    /**
     * The host must be non-null because its page container is read right away.
     */
    public DynamicViewCell(Context context, DynamicAgent hostAgent) {
        super(context);
        this.hostAgent = hostAgent;
        pageContainer = this.hostAgent.getPageContainer();
        pendingDisappearCellItems = new HashMap<>();
        mapOnScreenTime = new HashMap<>();
    }

    /**
     * The struct must be non-null. Statuses and the section list are replaced together, while
     * entries already in pendingDisappearCellItems and mapOnScreenTime are left in place.
     */
    public void setDynamicModuleStruct(DynamicModuleStruct dynamicModuleStruct) {
        this.mCurrentModuleStruct = dynamicModuleStruct;
        enableOnScreenNotice = mCurrentModuleStruct.enableOnScreenNotice;
        mLoadingMoreStatus = mCurrentModuleStruct.loadingMoreStatus;
        mLoadingStatus = mCurrentModuleStruct.loadingStatus;
        mSectionItemList = mCurrentModuleStruct.sectionItemList;
    }

    /**
     * Waterfall sections supply their own column count; every other section, and an empty or null
     * list, gets one column. The section index is not bounds-checked here, so it must lie within
     * the list.
     */
    @Override
    public int spanCount(int section) {
        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            DynamicModuleSectionItem item = mSectionItemList.get(section);
            if (item instanceof DynamicModuleWaterFallSectionItem) {
                return ((DynamicModuleWaterFallSectionItem) item).getColCount();
            }
        }
        return 1;
    }

    /**
     * Horizontal gap for waterfall sections, converted from dp with ViewUtils.dip2px; other
     * sections get 0. The section index must be within the list.
     */
    @Override
    public int xStaggeredGridGap(int section) {
        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            DynamicModuleSectionItem item = mSectionItemList.get(section);
            if (item instanceof DynamicModuleWaterFallSectionItem) {
                return ViewUtils.dip2px(getContext(), ((DynamicModuleWaterFallSectionItem) item).getXGap());
            }
        }
        return 0;
    }

    /**
     * Vertical gap counterpart of xStaggeredGridGap, with the same dp conversion and the same 0
     * for non-waterfall sections.
     */
    @Override
    public int yStaggeredGridGap(int section) {
        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            DynamicModuleSectionItem item = mSectionItemList.get(section);
            if (item instanceof DynamicModuleWaterFallSectionItem) {
                return ViewUtils.dip2px(getContext(), ((DynamicModuleWaterFallSectionItem) item).getYGap());
            }
        }
        return 0;
    }

    /**
     * Left margin of a waterfall section in pixels, 0 elsewhere; the right-margin getter below
     * follows the same pattern.
     */
    @Override
    public int staggeredGridLeftMargin(int section) {
        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            DynamicModuleSectionItem item = mSectionItemList.get(section);
            if (item instanceof DynamicModuleWaterFallSectionItem) {
                return ViewUtils.dip2px(getContext(), ((DynamicModuleWaterFallSectionItem) item).getLeftMargin());
            }
        }
        return 0;
    }

    @Override
    public int staggeredGridRightMargin(int section) {
        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            DynamicModuleSectionItem item = mSectionItemList.get(section);
            if (item instanceof DynamicModuleWaterFallSectionItem) {
                return ViewUtils.dip2px(getContext(), ((DynamicModuleWaterFallSectionItem) item).getRightMargin());
            }
        }
        return 0;
    }

    /**
     * Returns the section's sectionIndexTitle, or null when there are no sections; the index must
     * be within the list when one exists.
     */
    @Override
    public String getSectionTitle(int section) {
        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            return mSectionItemList.get(section).sectionIndexTitle;
        }
        return null;
    }

    @Override
    public int getSectionCount() {
        if (mSectionItemList == null) return 0;
        return mSectionItemList.size();
    }

    /**
     * Goes through getSectionItem, so an out-of-range section or a section without a cell list
     * yields 0 rows instead of an exception.
     */
    @Override
    public int getRowCount(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.cellItemList != null) {
            return sectionItem.cellItemList.size();
        }
        return 0;
    }

    /**
     * A missing cell maps to view type 0; otherwise the type comes from the item's cell data, the
     * same value used to pick a view class in createViewByViewType.
     */
    @Override
    public int getViewType(int section, int row) {
        IDynamicModuleCellItem cellItem = getCellItem(section, row);

        if (cellItem == null) return 0;

        return cellItem.getCellItemData().viewType;
    }

    /**
     * The number of entries in the struct's reuse-identifier map is taken as the number of row
     * view types.
     */
    @Override
    public int getViewTypeCount() {
        return mCurrentModuleStruct.mapCellReuseIdentifierViewType.size();
    }

    @Override
    public View onCreateView(ViewGroup parent, int viewType) {
        return createViewByViewType(viewType, DMConstant.DefaultCellType.CELL);
    }

    /**
     * Asks the struct for the cell type registered for this view type (falling back by the given
     * default kind) and compares it with DynamicModuleViewCellType ordinals. Any unmatched value,
     * including an unknown view type, produces a DMNormalView, so creation never returns null.
     */
    private View createViewByViewType(int viewType, DMConstant.DefaultCellType defaultCellType) {
        int cellType = mCurrentModuleStruct.getCellType(viewType, defaultCellType);
        DMBaseMarginView marginView = null;
        if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeGrid.ordinal() == cellType) {
            marginView = new DMGridView(getContext());
        } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeTab.ordinal() == cellType) {
            marginView = new DMTabView(getContext());
        } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverTop.ordinal() == cellType) {
            marginView = new DMHoverTopView(getContext());
        } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal() == cellType) {
            marginView = new DMHoverBottomView(getContext());
        } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollNormal.ordinal() == cellType) {
            marginView = new DMScrollView(getContext());
        } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollViewPager.ordinal() == cellType) {
            marginView = new DMPagerView(getContext());
        } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeWaterFall.ordinal() == cellType) {
            marginView = new DMWaterFallView(getContext());
        } else {
            marginView = new DMNormalView(getContext());
        }

        // Only view classes implementing DynamicAgentProvider receive the host agent.
        if (marginView instanceof DynamicAgentProvider) {
            ((DynamicAgentProvider) marginView).setHoloAgent(hostAgent);
        }

        return marginView;
    }

    /**
     * Indexes the list directly, so section and row must be valid. Positions are stored on both
     * the view and the item before binding, so binding code can read the current position.
     */
    @Override
    public void updateView(View view, int section, int row, ViewGroup parent) {
        DynamicModuleSectionItem sectionItem = mSectionItemList.get(section);
        IDynamicModuleCellItem cellItem = sectionItem.cellItemList.get(row);

        if (view instanceof DMBaseMarginView) {
            ((DMBaseMarginView) view).setSectionRow(section, row);
        }

        if (cellItem instanceof DynamicModuleBaseCellItem) {
            ((DynamicModuleBaseCellItem) cellItem).setSectionRow(section, row);
        }
        updateCellView(view, cellItem);
    }

    /**
     * Binds a view only when the item has the matching class, for example DMGridView with
     * DynamicModuleGridCellItem; a mismatched pair leaves the view unchanged. The branches are
     * tested in order, so a view class extending an earlier one would take the earlier branch.
     */
    private void updateCellView(View view, IDynamicModuleCellItem cellItem) {
        if (view instanceof DMNormalView) {
            DMNormalView normalView = (DMNormalView) view;
            if (cellItem instanceof DynamicModuleNormalCellItem) {
                normalView.update((DynamicModuleNormalCellItem) cellItem);
            }
        } else if (view instanceof DMGridView) {
            DMGridView gridView = (DMGridView) view;
            if (cellItem instanceof DynamicModuleGridCellItem) {
                gridView.update((DynamicModuleGridCellItem) cellItem);
            }
        } else if (view instanceof DMScrollView) {
            DMScrollView scrollView = (DMScrollView) view;
            if (cellItem instanceof DynamicModuleScrollCellItem) {
                scrollView.update((DynamicModuleScrollCellItem) cellItem);
            }
        } else if (view instanceof DMPagerView) {
            DMPagerView pagerView = (DMPagerView) view;
            if (cellItem instanceof DynamicModulePagerCellItem) {
                pagerView.update((DynamicModulePagerCellItem) cellItem);
            }
        } else if (view instanceof DMTabView) {
            final DMTabView tabView = (DMTabView) view;
            if (cellItem instanceof DynamicModuleTabCellItem) {
                final DynamicModuleTabCellItem tabCellItem = (DynamicModuleTabCellItem) cellItem;
                tabView.update(tabCellItem);
                // Both listeners are reassigned on every bind, so a recycled tab view always acts
                // for the item it was bound to last. A tab change scrolls the host to the chosen
                // row using the tab's own hover offset settings.
                tabView.setOnTabChangedListener(new DMTabView.OnTabChangedListener() {
                    @Override
                    public void onScrollToPosition(int section, int position) {
                        hostAgent.getFeature().scrollToNode(AgentScrollerParams.toRow(hostAgent, section, position)
                                .setNeedAutoOffset(tabView.getHoverTabAutoOffset())
                                .setOffset(tabView.getHoverTabOffset()));
                    }
                });
                tabView.setOnLayoutListener(new DMTabView.OnLayoutListener() {
                    @Override
                    public void onLayoutFinished() {
                        // Only a tab item flagged as an anchor registers itself with the host
                        // after layout, so the host tracks the laid-out view rather than one that
                        // has not been measured yet.
                        if (tabCellItem.isAnchorTab()) {
                            hostAgent.setHoverAnchorTab(tabView);
                            hostAgent.addTabAnchorListener();
                        }
                    }
                });
            }
        } else if (view instanceof DMHoverTopView) {
            if (cellItem instanceof DynamicModuleHoverTopCellItem) {
                ((DMHoverTopView) view).update((DynamicModuleHoverTopCellItem) cellItem);
            }
        } else if (view instanceof DMHoverBottomView) {
            DMHoverBottomView hoverBottomView = (DMHoverBottomView) view;
            if (cellItem instanceof DynamicModuleHoverBottomCellItem) {
                hoverBottomView.update((DynamicModuleHoverBottomCellItem) cellItem);
            }
        } else if (view instanceof DMWaterFallView) {
            DMWaterFallView waterFallView = (DMWaterFallView) view;
            if (cellItem instanceof DynamicModuleWaterFallCellItem) {
                waterFallView.update((DynamicModuleWaterFallCellItem) cellItem);
            }
        }

        // Runs after the type-specific update so container items get a reference to a view that is
        // already bound.
        if (view instanceof DMBaseMarginView) {
            if (cellItem instanceof DynamicModuleContainerBaseCellItem) {
                DMBaseMarginView marginView = (DMBaseMarginView) view;
                ((DynamicModuleContainerBaseCellItem) cellItem).setContainerView(marginView);
            }
        }
    }

    /**
     * The section's linkType integer is turned into a framework link value by LinkTypeResolver;
     * linkNext below reads the same integer. The section must be within the list.
     */
    @Override
    public LinkType.Previous linkPrevious(int section) {
        int linkType = mSectionItemList.get(section).linkType;
        return LinkTypeResolver.INSTANCE.resolvePreviousLinkType(linkType);

    }

    @Override
    public LinkType.Next linkNext(int section) {
        int linkType = mSectionItemList.get(section).linkType;
        return LinkTypeResolver.INSTANCE.resolveNextLinkType(linkType);
    }

    /**
     * NaN marks an unset height; a missing section or NaN returns the -1 sentinel, otherwise the
     * dp value is converted to pixels.
     */
    @Override
    public float getSectionHeaderHeight(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && !Float.isNaN(sectionItem.sectionHeaderHeight)) {
            return ViewUtils.dip2px(getContext(), sectionItem.sectionHeaderHeight);
        }
        return DEFAULT_HEADER_HEIGHT;
    }

    @Override
    public float getSectionFooterHeight(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && !Float.isNaN(sectionItem.sectionFooterHeight)) {
            return ViewUtils.dip2px(getContext(), sectionItem.sectionFooterHeight);
        }
        return DEFAULT_FOOTER_HEIGHT;
    }

    /**
     * The section item stores this Drawable in a field named headerBackgroundColor; null when the
     * section is missing.
     */
    @Override
    public Drawable getHeaderDrawable(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        return sectionItem != null ? sectionItem.headerBackgroundColor : null;
    }

    @Override
    public Drawable getFooterDrawable(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        return sectionItem != null ? sectionItem.footerBackgroundColor : null;
    }

    /**
     * Resolves the section by bounds-checked lookup, then reads the row's style.
     */
    private int getSeparatorLineStyle(int section, int row) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        return getSeparatorLineStyle(sectionItem, row);
    }

    /**
     * Reads only the cell's own "separatorLineStyle"; unlike the color and margin settings there
     * is no section-level fallback. With org.json optInt a non-numeric value becomes 0, which
     * intToStyle maps to NONE, while a missing key gives AUTO.
     */
    private int getSeparatorLineStyle(DynamicModuleSectionItem sectionItem, int row) {
        if (row >= 0
                && sectionItem != null
                && sectionItem.cellItemList != null
                && !sectionItem.cellItemList.isEmpty()
                && row < sectionItem.cellItemList.size()) {
            IDynamicModuleCellItem cellItem = sectionItem.cellItemList.get(row);
            if (cellItem != null && cellItem.getCellInfo() != null && cellItem.getCellInfo().has("separatorLineStyle")) {
                return cellItem.getCellInfo().optInt("separatorLineStyle");
            }
        }
        return DIVIDER_TYPE_AUTO;
    }
    /**
     * Header counterpart of the row style lookup; a missing header or key gives AUTO.
     */
    private int getHeaderSeparatorLineStyle(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.headerCellItem != null && sectionItem.headerCellItem.getCellInfo() != null) {
            if (sectionItem.headerCellItem.getCellInfo().has("separatorLineStyle")) {
                return sectionItem.headerCellItem.getCellInfo().optInt("separatorLineStyle");
            }
        }
        return DIVIDER_TYPE_AUTO;
    }

    private int getFooterSeparatorLineStyle(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.footerCellItem != null && sectionItem.footerCellItem.getCellInfo() != null) {
            if (sectionItem.footerCellItem.getCellInfo().has("separatorLineStyle")) {
                return sectionItem.footerCellItem.getCellInfo().optInt("separatorLineStyle");
            }
        }
        return DIVIDER_TYPE_AUTO;
    }

    /**
     * DMUtils.parseColor receives the optString result, which is empty when the key is absent;
     * getDividerInfo calls these three helpers only after checking the key exists.
     */
    private int getTopSeparatorLineColor(JSONObject jsonObject) {
        return DMUtils.parseColor(jsonObject.optString("topLineColor"));
    }

    private int getMiddleSeparatorLineColor(JSONObject jsonObject) {
        return DMUtils.parseColor(jsonObject.optString("middleLineColor"));
    }

    private int getBottomSeparatorLineColor(JSONObject jsonObject) {
        return DMUtils.parseColor(jsonObject.optString("bottomLineColor"));
    }

    /**
     * Converts the dp margin to pixels, or returns -1 when the object or key is missing;
     * getDividerInfo checks the key first, so -1 does not reach the DividerInfo from there.
     */
    private int getLeftOffsetBySeparatorLineInfo(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("leftSeparatorMargin"))
            return ViewUtils.dip2px(getContext(), jsonObject.optInt("leftSeparatorMargin"));
        return -1;
    }

    private int getRightOffsetBySeparatorLineInfo(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("rightSeparatorMargin"))
            return ViewUtils.dip2px(getContext(), jsonObject.optInt("rightSeparatorMargin"));
        return -1;
    }

    /**
     * Picks the header item, the footer item or the indexed row, and returns its separator info
     * object (the cell's own, otherwise the section's) together with its line style.
     */
    private Pair<JSONObject, Integer> getSeparatorLineInfoForAnyCell(CellType cellType, int section, int row) {
        JSONObject cellSeparatorLineInfo;
        int lineStyle;
        if (cellType == CellType.HEADER) {
            cellSeparatorLineInfo = getSeparatorLineInfoForHeader(section);
            lineStyle = getHeaderSeparatorLineStyle(section);
            return new Pair<>(cellSeparatorLineInfo, lineStyle);
        } else if (cellType == CellType.FOOTER) {
            cellSeparatorLineInfo = getSeparatorLineInfoForFooter(section);
            lineStyle = getFooterSeparatorLineStyle(section);
            return new Pair<>(cellSeparatorLineInfo, lineStyle);
        } else {
            cellSeparatorLineInfo = getSeparatorLineInfo(section, row);
            lineStyle = getSeparatorLineStyle(section, row);
            return new Pair<>(cellSeparatorLineInfo, lineStyle);
        }
    }

    /**
     * Merges divider settings key by key: each of the five keys is read from the cell's info if
     * present, otherwise from the section's. For example, cell info {"topLineColor":"#f00"} with
     * section info holding "leftSeparatorMargin":15 gives a red top line and a 15dp left offset.
     * Keys found in neither object keep DividerInfo's defaults.
     */
    @Override
    public DividerInfo getDividerInfo(CellType cellType, int section, int row) {
        int options;
        Pair<JSONObject, Integer> separatorLineInfoCellPair = getSeparatorLineInfoForAnyCell(cellType, section, row);
        JSONObject separatorLineInfoForCell = separatorLineInfoCellPair.first;
        if (separatorLineInfoCellPair.second != null) {
            options = separatorLineInfoCellPair.second;
        } else {
            options = DIVIDER_TYPE_AUTO;
        }

        // Read separately because the cell-level object only falls back to the section when the
        // cell has no separator object at all; this second object fills keys the cell's object
        // lacks.
        JSONObject separatorLineInfoForSection = getSectionSeparatorLineInfo(section);

        DividerInfo dividerInfo = new DividerInfo();
        if (separatorLineInfoForCell != null || separatorLineInfoForSection != null) {

            if (separatorLineInfoForCell != null && separatorLineInfoForCell.has("topLineColor")) {
                dividerInfo.setTopDividerColor(getTopSeparatorLineColor(separatorLineInfoForCell));
            } else if (separatorLineInfoForSection != null && separatorLineInfoForSection.has("topLineColor")) {
                dividerInfo.setTopDividerColor(getTopSeparatorLineColor(separatorLineInfoForSection));
            }

            if (separatorLineInfoForCell != null && separatorLineInfoForCell.has("middleLineColor")) {
                dividerInfo.setMiddleDividerColor(getMiddleSeparatorLineColor(separatorLineInfoForCell));
            } else if (separatorLineInfoForSection != null && separatorLineInfoForSection.has("middleLineColor")) {
                dividerInfo.setMiddleDividerColor(getMiddleSeparatorLineColor(separatorLineInfoForSection));
            }

            if (separatorLineInfoForCell != null && separatorLineInfoForCell.has("bottomLineColor")) {
                dividerInfo.setBottomDividerColor(getBottomSeparatorLineColor(separatorLineInfoForCell));
            } else if (separatorLineInfoForSection != null && separatorLineInfoForSection.has("bottomLineColor")) {
                dividerInfo.setBottomDividerColor(getBottomSeparatorLineColor(separatorLineInfoForSection));
            }

            if (separatorLineInfoForCell != null && separatorLineInfoForCell.has("leftSeparatorMargin")) {
                dividerInfo.setLeftOffset(getLeftOffsetBySeparatorLineInfo(separatorLineInfoForCell));
            } else if (separatorLineInfoForSection != null && separatorLineInfoForSection.has("leftSeparatorMargin")) {
                dividerInfo.setLeftOffset(getLeftOffsetBySeparatorLineInfo(separatorLineInfoForSection));
            }

            if (separatorLineInfoForCell != null && separatorLineInfoForCell.has("rightSeparatorMargin")) {
                dividerInfo.setRightOffset(getRightOffsetBySeparatorLineInfo(separatorLineInfoForCell));
            } else if (separatorLineInfoForSection != null && separatorLineInfoForSection.has("rightSeparatorMargin")) {
                dividerInfo.setRightOffset(getRightOffsetBySeparatorLineInfo(separatorLineInfoForSection));
            }

        }

        // The style comes only from the cell's "separatorLineStyle"; the section's info never sets
        // it.
        dividerInfo.setStyle(intToStyle(options));

        return dividerInfo;
    }

    /**
     * Maps the stored integer codes -1 to 4 onto DividerStyle; any other integer also yields AUTO.
     */
    private DividerInfo.DividerStyle intToStyle(int index) {
        switch (index) {
            case DIVIDER_TYPE_AUTO:
                return DividerInfo.DividerStyle.AUTO;
            case DIVIDER_TYPE_NONE:
                return DividerInfo.DividerStyle.NONE;
            case DIVIDER_TYPE_TOP:
                return DividerInfo.DividerStyle.TOP;
            case DIVIDER_TYPE_MIDDLE:
                return DividerInfo.DividerStyle.MIDDLE;
            case DIVIDER_TYPE_BOTTOM:
                return DividerInfo.DividerStyle.BOTTOM;
            case DIVIDER_TYPE_SINGLE:
                return DividerInfo.DividerStyle.SINGLE;
        }
        return DividerInfo.DividerStyle.AUTO;
    }

    private JSONObject getSectionSeparatorLineInfo(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.sectionInfo != null) {
            return sectionItem.sectionInfo.optJSONObject("separatorLineInfo");
        }
        return null;
    }

    /**
     * Bounds-checked lookup; a missing row passes a null cell, so the section's info is returned
     * if it has any.
     */
    private JSONObject getSeparatorLineInfo(int section, int row) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        return getSeparatorLineInfo(sectionItem, row);
    }

    private JSONObject getSeparatorLineInfo(DynamicModuleSectionItem sectionItem, int row) {
        IDynamicModuleCellItem cellItem = getCellItem(sectionItem, row);
        return getJsonSeparatorLineInfoFromSectionItemCellItem(sectionItem, cellItem);
    }

    /**
     * Uses the section's header item, so a section without a header still returns the
     * section-level separator info.
     */
    private JSONObject getSeparatorLineInfoForHeader(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        IDynamicModuleCellItem cellItem = sectionItem != null ? sectionItem.headerCellItem : null;
        return getJsonSeparatorLineInfoFromSectionItemCellItem(sectionItem, cellItem);
    }

    private JSONObject getSeparatorLineInfoForFooter(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        IDynamicModuleCellItem cellItem = sectionItem != null ? sectionItem.footerCellItem : null;
        return getJsonSeparatorLineInfoFromSectionItemCellItem(sectionItem, cellItem);
    }

    /**
     * Rejects both negative and too-large rows, returning null instead of throwing.
     */
    private IDynamicModuleCellItem getCellItem(DynamicModuleSectionItem sectionItem, int row) {
        IDynamicModuleCellItem cellItem = null;
        if (sectionItem != null && sectionItem.cellItemList != null) {
            if (row >= 0 && row < sectionItem.cellItemList.size()) {
                cellItem = sectionItem.cellItemList.get(row);
            }
        }
        return cellItem;
    }

    private JSONObject getJsonSeparatorLineInfoFromSectionItemCellItem(DynamicModuleSectionItem sectionItem, IDynamicModuleCellItem cellItem) {
        JSONObject jsonObject = null;
        if (cellItem != null && cellItem.getCellInfo() != null) {
            jsonObject = cellItem.getCellInfo().optJSONObject("separatorLineInfo");
        }

        // fall back to the section's separator info when the cell defines none
        if (jsonObject == null && sectionItem != null && sectionItem.sectionInfo != null) {
            jsonObject = sectionItem.sectionInfo.optJSONObject("separatorLineInfo");
        }
        return jsonObject;
    }


    /**
     * Builds hover-at-top settings only for items whose cell data is flagged isHover; otherwise,
     * or when the item or its cell info is missing, it returns null. The header or footer item is
     * used for those cell types and the indexed row for NORMAL.
     */
    @Override
    public TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row) {
        IDynamicModuleCellItem cellItem = null;
        if (cellType == CellType.NORMAL) {
            cellItem = getCellItem(section, row);
        } else if (cellType == CellType.HEADER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            cellItem = sectionItem != null && sectionItem.headerCellItem != null ? sectionItem.headerCellItem : null;
        } else if (cellType == CellType.FOOTER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            cellItem = sectionItem != null && sectionItem.footerCellItem != null ? sectionItem.footerCellItem : null;
        }

        if (cellItem == null) return null;
        JSONObject cellInfo = cellItem.getCellInfo();
        if (cellInfo == null) return null;

        boolean isHover = cellItem.getCellItemData().isHover;
        boolean alwaysHover = cellInfo.optBoolean("alwaysHover");
        // "hoverOffset" is in dp and becomes a positive pixel offset here; the bottom variant
        // negates it.
        int offset = ViewUtils.dip2px(getContext(), cellInfo.optInt("hoverOffset"));
        boolean autoStopHover = cellInfo.optBoolean("autoStopHover");
        // The stored integer indexes AutoStopHoverType directly, so it must be a valid ordinal or
        // values() throws; a missing key gives ordinal 0.
        DMConstant.AutoStopHoverType autoStopHoverType = DMConstant.AutoStopHoverType.values()[cellInfo.optInt("autoStopHoverType")];
        int zPosition = cellInfo.optInt("zPosition");
        final String hoverStatusChangedCallBack = cellInfo.optString("hoverStatusChangedCallBack");
        boolean autoOffset = cellInfo.optBoolean("autoOffset");
        if (isHover) {
            TopPositionInfo topPositionInfo = new TopPositionInfo();
            if (alwaysHover) {
                topPositionInfo.startTop = AutoStartTop.ALWAYS;
            } else {
                topPositionInfo.startTop = AutoStartTop.SELF;
            }

            if (autoStopHover) {
                // Shifted by one: AutoStopHoverType ordinal 0 selects AutoStopTop.values()[1],
                // ordinal 1 selects [2], and so on.
                topPositionInfo.stopTop = AutoStopTop.values()[autoStopHoverType.ordinal() + 1];
            } else {
                topPositionInfo.stopTop = AutoStopTop.NONE;
            }

            topPositionInfo.zPosition = zPosition;
            topPositionInfo.offset = offset;

            topPositionInfo.needAutoOffset = autoOffset;

            // Reports each top-state change to the named script method as {"hoverStatus": ordinal
            // of the TopState}; an empty method name disables the call.
            topPositionInfo.onTopStateChangeListener = new OnTopStateChangeListener() {
                @Override
                public void onTopStageChanged(CellType cellType, int section, int position, TopState topState) {
                    if (!TextUtils.isEmpty(hoverStatusChangedCallBack)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("hoverStatus", topState.ordinal());
                        } catch (JSONException e) {
                        }
                        hostAgent.callMethod(hoverStatusChangedCallBack, jsonObject);
                    }
                }
            };
            return topPositionInfo;
        }

        return null;
    }

    /**
     * True only when the struct's bottom-hover registry returns info for exactly this view type;
     * the header and footer variants below ask with HEADER and FOOTER defaults instead of CELL.
     */
    @Override
    public boolean isBottomView(int viewType) {
        DynamicModuleHoverInfo moduleHoverInfo = mCurrentModuleStruct.getHoverTopInfo(DMConstant.HoverType.BOTTOM, viewType, DMConstant.DefaultCellType.CELL);
        if (moduleHoverInfo == null) {
            return false;
        }
        return moduleHoverInfo.viewType == viewType;
    }

    /**
     * All three set-bottom getters return the page container when it supports
     * SetBottomFunctionInterface, or null when it does not.
     */
    @Override
    public SetBottomFunctionInterface getSetBottomFunctionInterface() {
        if (pageContainer instanceof SetBottomFunctionInterface) {
            return (SetBottomFunctionInterface) pageContainer;
        }
        return null;
    }

    @Override
    public boolean isHeaderBottomView(int viewType) {
        DynamicModuleHoverInfo moduleHoverInfo = mCurrentModuleStruct.getHoverTopInfo(DMConstant.HoverType.BOTTOM, viewType, DMConstant.DefaultCellType.HEADER);
        if (moduleHoverInfo == null) {
            return false;
        }
        return moduleHoverInfo.viewType == viewType;
    }

    @Override
    public SetBottomFunctionInterface getHeaderSetBottomFunctionInterface() {
        if (pageContainer instanceof SetBottomFunctionInterface) {
            return (SetBottomFunctionInterface) pageContainer;
        }
        return null;
    }

    @Override
    public boolean isFooterBottomView(int viewType) {
        DynamicModuleHoverInfo moduleHoverInfo = mCurrentModuleStruct.getHoverTopInfo(DMConstant.HoverType.BOTTOM, viewType, DMConstant.DefaultCellType.FOOTER);
        if (moduleHoverInfo == null) {
            return false;
        }
        return moduleHoverInfo.viewType == viewType;
    }

    @Override
    public SetBottomFunctionInterface getFooterSetBottomFunctionInterface() {
        if (pageContainer instanceof SetBottomFunctionInterface) {
            return (SetBottomFunctionInterface) pageContainer;
        }
        return null;
    }

    /**
     * Unlike the top variant, which relies on the item's isHover flag, a cell hovers at the bottom
     * only when its view type is registered as a bottom hover in the struct; NORMAL, HEADER and
     * FOOTER pick the default kind for that lookup.
     */
    @Override
    public BottomPositionInfo getBottomPositionInfo(CellType cellType, int section, int row) {
        IDynamicModuleCellItem cellItem = null;
        DMConstant.DefaultCellType defaultCellType = null;
        if (cellType == CellType.NORMAL) {
            cellItem = getCellItem(section, row);
            defaultCellType = DMConstant.DefaultCellType.CELL;
        } else if (cellType == CellType.HEADER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            cellItem = sectionItem != null && sectionItem.headerCellItem != null ? sectionItem.headerCellItem : null;
            defaultCellType = DMConstant.DefaultCellType.HEADER;
        } else if (cellType == CellType.FOOTER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            cellItem = sectionItem != null && sectionItem.footerCellItem != null ? sectionItem.footerCellItem : null;
            defaultCellType = DMConstant.DefaultCellType.FOOTER;
        }

        if (cellItem == null || defaultCellType == null) return null;
        JSONObject cellInfo = cellItem.getCellInfo();
        if (cellInfo == null) return null;

        int viewType = cellItem.getCellItemData().viewType;
        DynamicModuleHoverInfo hoverInfo = mCurrentModuleStruct.getHoverTopInfo(DMConstant.HoverType.BOTTOM, viewType, defaultCellType);
        if (hoverInfo != null && hoverInfo.viewType == viewType) {
            return getBottomInfoByCellInfo(cellInfo);
        }
        return null;
    }

    /**
     * Reads the same keys as the top variant. For example, "hoverOffset":10 gives an offset of
     * -dip2px(10), and autoStopHoverType 0 selects AutoStopBottom.values()[1].
     */
    private BottomPositionInfo getBottomInfoByCellInfo(JSONObject cellInfo) {
        if (cellInfo != null) {
            boolean alwaysHover = cellInfo.optBoolean("alwaysHover");
            int offset = -ViewUtils.dip2px(getContext(), cellInfo.optInt("hoverOffset"));
            boolean autoStopHover = cellInfo.optBoolean("autoStopHover");
            DMConstant.AutoStopHoverType autoStopHoverType = DMConstant.AutoStopHoverType.values()[cellInfo.optInt("autoStopHoverType")];
            int zPosition = cellInfo.optInt("zPosition");
            final String hoverStatusChangedCallBack = cellInfo.optString("hoverStatusChangedCallBack");
            boolean autoOffset = cellInfo.optBoolean("autoOffset");

            BottomPositionInfo bottomPositionInfo = new BottomPositionInfo();
            if (alwaysHover) {
                bottomPositionInfo.startBottom = AutoStartBottom.ALWAYS;
            } else {
                bottomPositionInfo.startBottom = AutoStartBottom.SELF;
            }

            if (autoStopHover) {
                bottomPositionInfo.stopBottom = AutoStopBottom.values()[autoStopHoverType.ordinal() + 1];
            } else {
                bottomPositionInfo.stopBottom = AutoStopBottom.NONE;
            }

            bottomPositionInfo.zPosition = zPosition;
            bottomPositionInfo.offset = offset;
            bottomPositionInfo.needAutoOffset = autoOffset;
            // After reporting the state to the script, entering HOVER counts as an exposure: the
            // item found for the reported cell type, section and row at that moment gets onExpose,
            // and its "viewMgeInfo" is passed to DMViewUtils.exposeView with the host activity.
            bottomPositionInfo.onBottomStateChangeListener = new OnBottomStateChangeListener() {
                @Override
                public void onBottomStageChanged(CellType cellType, int section, int row, HoverState hoverState) {
                    if (!TextUtils.isEmpty(hoverStatusChangedCallBack)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("hoverStatus", hoverState.ordinal());
                        } catch (JSONException e) {
                        }
                        hostAgent.callMethod(hoverStatusChangedCallBack, jsonObject);
                    }

                    if (hoverState == HoverState.HOVER) {
                        IDynamicModuleCellItem cellItem = null;
                        if (cellType.equals(CellType.NORMAL)) {
                            cellItem = getCellItem(section, row);
                        } else if (cellType.equals(CellType.HEADER)) {
                            DynamicModuleSectionItem sectionItem = getSectionItem(section);
                            cellItem = sectionItem != null && sectionItem.headerCellItem != null ? sectionItem.headerCellItem : null;

                        } else if (cellType.equals(CellType.FOOTER)) {
                            DynamicModuleSectionItem sectionItem = getSectionItem(section);
                            cellItem = sectionItem != null && sectionItem.footerCellItem != null ? sectionItem.footerCellItem : null;
                        }

                        if (cellItem != null) {
                            cellItem.onExpose(section, row);
                        }
                        if (cellItem != null && cellItem.getCellInfo() != null) {
                            DMViewUtils.exposeView(cellItem.getCellInfo().optJSONObject("viewMgeInfo"),
                                                   hostAgent.getHostFragment().getActivity());
                        }
                    }

                }
            };
            return bottomPositionInfo;
        }
        return null;
    }

    @Override
    public final CellStatus.LoadingMoreStatus loadingMoreStatus() {
        return mLoadingMoreStatus;
    }

    @Override
    public final CellStatus.LoadingStatus loadingStatus() {
        return mLoadingStatus;
    }

    /**
     * Marks the struct as loading and asks the host to retry; this cell's own status copy is
     * refreshed only when a new struct is set.
     */
    @Override
    public View.OnClickListener loadingRetryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentModuleStruct.loadingStatus = CellStatus.LoadingStatus.LOADING;
                hostAgent.callHostRetryForLoadingFail();
            }
        };
    }

    @Override
    public View.OnClickListener loadingMoreRetryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentModuleStruct.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING;
                hostAgent.callHostNeedLoadMore();
            }
        };
    }

    /**
     * Each bind of the load-more view in LOADING state marks the struct and asks the host for more
     * data, so repeated binds issue repeated requests.
     */
    @Override
    public void onBindView(CellStatus.LoadingMoreStatus status) {
        if (CellStatus.LoadingMoreStatus.LOADING == status) {
            mCurrentModuleStruct.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING;
            hostAgent.callHostNeedLoadMore();
        }
    }

    /**
     * Dereferences the header item without a check, so it is valid only for sections where
     * hasHeaderForSection is true; the footer getter has the same requirement.
     */
    @Override
    public int getHeaderViewType(int section) {
        DynamicModuleSectionItem sectionItem = mSectionItemList.get(section);
        return sectionItem.headerCellItem.getCellItemData().viewType;
    }

    @Override
    public boolean hasHeaderForSection(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.headerCellItem != null) {
            return true;
        }
        return false;
    }

    /**
     * The position argument is passed to createViewByViewType as the view type. Layout params are
     * added only when the view has none, so it fills the width and wraps its content.
     */
    @Override
    public View onCreateHeaderView(ViewGroup parent, int position) {
        View view = createViewByViewType(position, DMConstant.DefaultCellType.HEADER);
        if (view != null && view.getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }

        return view;
    }

    /**
     * The header binds with row -1. The click listener keeps the captured section item and reads
     * its headerCellItem when clicked, so it follows that section item until the header is bound
     * again.
     */
    @Override
    public void updateHeaderView(View view, final int sectionPosition, ViewGroup parent) {
        final DynamicModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);

        IDynamicModuleCellItem cellItem = sectionItem.headerCellItem;
        updateCellView(view, cellItem);

        if (view instanceof DMBaseMarginView) {
            ((DMBaseMarginView) view).setSectionRow(sectionPosition, HEADER_ROW_INDEX);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCell(sectionPosition, HEADER_ROW_INDEX, sectionItem.headerCellItem);
            }
        });
    }

    @Override
    public boolean hasFooterForSection(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.footerCellItem != null) {
            return true;
        }
        return false;
    }

    @Override
    public int getFooterViewType(int section) {
        DynamicModuleSectionItem sectionItem = mSectionItemList.get(section);
        return sectionItem.footerCellItem.getCellItemData().viewType;
    }

    @Override
    public View onCreateFooterView(ViewGroup parent, int position) {
        View view = createViewByViewType(position, DMConstant.DefaultCellType.FOOTER);
        if (view != null && view.getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }

        return view;
    }

    /**
     * Footer counterpart of updateHeaderView, using row -2 for both the view position and the
     * click.
     */
    @Override
    public void updateFooterView(View view, final int sectionPosition, ViewGroup parent) {
        final DynamicModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
        IDynamicModuleCellItem cellItem = sectionItem.footerCellItem;
        updateCellView(view, cellItem);

        if (view instanceof DMBaseMarginView) {
            ((DMBaseMarginView) view).setSectionRow(sectionPosition, FOOTER_ROW_INDEX);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCell(sectionPosition, FOOTER_ROW_INDEX, sectionItem.footerCellItem);
            }
        });
    }

    /**
     * Returns an empty wrapper only when the struct defines a loading item; its content is painted
     * later in updateLoadingView. With no custom item this returns null.
     */
    @Override
    public View loadingView() {
        if (mCurrentModuleStruct != null && mCurrentModuleStruct.loadingViewItem != null) {
            DMWrapperView wrapperView = new DMWrapperView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperView.setLayoutParams(lp);
            return wrapperView;
        }

        return null;
    }

    @Override
    public View loadingFailedView() {
        if (mCurrentModuleStruct != null && mCurrentModuleStruct.failedViewItem != null) {
            DMWrapperView wrapperView = new DMWrapperView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperView.setLayoutParams(lp);
            return wrapperView;
        }

        return null;
    }

    /**
     * Chooses in order: a custom empty item in a wrapper, then a plain empty view showing
     * moduleInfo's "emptyMessage", then null when neither exists.
     */
    @Override
    public View emptyView() {
        if (mCurrentModuleStruct != null) {
            if (mCurrentModuleStruct.emptyViewItem != null) {
                DMWrapperView wrapperView = new DMWrapperView(getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapperView.setLayoutParams(lp);
                return wrapperView;
            } else if (mCurrentModuleStruct.moduleInfo != null && !TextUtils.isEmpty(mCurrentModuleStruct.moduleInfo.optString("emptyMessage"))) {
                DMEmptyView emptyView = new DMEmptyView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                emptyView.setLayoutParams(lp);
                emptyView.setEmptyText(mCurrentModuleStruct.moduleInfo.optString("emptyMessage"));
                return emptyView;
            }
        }

        return null;
    }

    /**
     * Paints the wrapper from the item's data and host agent, then attaches the item's click
     * handling; views of other classes or a missing item are left as they are.
     */
    @Override
    public void updateLoadingView(View view) {
        if (view instanceof DMWrapperView && mCurrentModuleStruct.loadingViewItem != null) {
            DMWrapperView wrapperView = (DMWrapperView) view;
            wrapperView.paintInput(mCurrentModuleStruct.loadingViewItem.dynamicAgent, mCurrentModuleStruct.loadingViewItem.getViewItemData());
            mCurrentModuleStruct.loadingViewItem.updateClickListener(wrapperView);
        }
    }

    @Override
    public void updateLoadingFailedView(View view) {
        if (view instanceof DMWrapperView && mCurrentModuleStruct.failedViewItem != null) {
            DMWrapperView wrapperView = (DMWrapperView) view;
            wrapperView.paintInput(mCurrentModuleStruct.failedViewItem.dynamicAgent, mCurrentModuleStruct.failedViewItem.getViewItemData());
            mCurrentModuleStruct.failedViewItem.updateClickListener(wrapperView);
        }
    }

    /**
     * A wrapper is painted from the empty item; a plain empty view only refreshes its text from
     * "emptyMessage", matching the two kinds emptyView can create.
     */
    @Override
    public void updateLoadingEmptyView(View view) {
        if (view instanceof DMWrapperView && mCurrentModuleStruct.emptyViewItem != null) {
            DMWrapperView wrapperView = (DMWrapperView) view;
            wrapperView.paintInput(mCurrentModuleStruct.emptyViewItem.dynamicAgent, mCurrentModuleStruct.emptyViewItem.getViewItemData());
            mCurrentModuleStruct.emptyViewItem.updateClickListener(wrapperView);
        } else if (view instanceof DMEmptyView) {
            ((DMEmptyView) view).setEmptyText(mCurrentModuleStruct.moduleInfo.optString("emptyMessage"));
        }
    }

    @Override
    public View loadingMoreView() {
        if (mCurrentModuleStruct != null && mCurrentModuleStruct.loadingMoreViewItem != null) {
            DMWrapperView wrapperView = new DMWrapperView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperView.setLayoutParams(lp);
            return wrapperView;
        }
        return null;
    }

    @Override
    public View loadingMoreFailedView() {
        if (mCurrentModuleStruct != null && mCurrentModuleStruct.loadingMoreFailedViewItem != null) {
            DMWrapperView wrapperView = new DMWrapperView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperView.setLayoutParams(lp);
            return wrapperView;
        }

        return null;
    }

    @Override
    public void updateLoadingMoreView(View view) {
        if (view instanceof DMWrapperView && mCurrentModuleStruct.loadingMoreViewItem != null) {
            DMWrapperView wrapperView = (DMWrapperView) view;
            wrapperView.paintInput(mCurrentModuleStruct.loadingMoreViewItem.dynamicAgent, mCurrentModuleStruct.loadingMoreViewItem.getViewItemData());
            mCurrentModuleStruct.loadingMoreViewItem.updateClickListener(wrapperView);
        }
    }

    @Override
    public void updateLoadingMoreFailedView(View view) {
        if (view instanceof DMWrapperView && mCurrentModuleStruct.loadingMoreFailedViewItem != null) {
            DMWrapperView wrapperView = (DMWrapperView) view;
            wrapperView.paintInput(mCurrentModuleStruct.loadingMoreFailedViewItem.dynamicAgent, mCurrentModuleStruct.loadingMoreFailedViewItem.getViewItemData());
            mCurrentModuleStruct.loadingMoreFailedViewItem.updateClickListener(wrapperView);
        }
    }

    /**
     * Builds a new listener on each call. Any exception from the lookup or the click, such as a
     * stale index, is logged instead of thrown; the log prefix says IndexOutOfBoundsException
     * whatever the exception type.
     */
    @Override
    public ItemClickProvider.OnItemClickListener getOnItemClickListener() {
        return new ItemClickProvider.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int section, final int row) {
                try {
                    DynamicModuleSectionItem sectionItem = mSectionItemList.get(section);
                    IDynamicModuleCellItem cellItem = sectionItem.cellItemList.get(row);
                    clickCell(section, row, cellItem);

                } catch (Exception e) {
                    String error = e.toString();
                    NovaCodeLog.e(DynamicAgent.class, "IndexOutOfBoundsException:" + error);
                }
            }
        };
    }

    /**
     * Acts only for normal and waterfall items, which are cast to IDynamicModuleViewItem; other
     * item kinds ignore clicks. Any open context-menu action layer is hidden first. The item's
     * listener receives params such as {"index":0,"row":-1,"section":1,"data":...,"context":...}
     * for a header click in section 1, with "data" and "context" defaulting to empty objects.
     * viewInfo must be non-null.
     */
    private void clickCell(final int section, final int row, IDynamicModuleCellItem cellItem) {
        if (cellItem instanceof DynamicModuleNormalCellItem || cellItem instanceof DynamicModuleWaterFallCellItem) {
            if (hostAgent.normalViewWithContextMenu != null) {
                hostAgent.normalViewWithContextMenu.hideActionLayer();
            }

            final IDynamicModuleViewItem viewItem = (IDynamicModuleViewItem) cellItem;
            DynamicModuleViewItemData data = viewItem.getViewItemData();
            JSONObject viewInfo = data.viewInfo;
            JSONObject jsFuncParams = new JSONObject();
            try {
                jsFuncParams.put("index", 0);
                jsFuncParams.put("row", row);
                jsFuncParams.put("section", section);

                jsFuncParams.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());

                jsFuncParams.put("context", data.jsContextInject != null ? data.jsContextInject : new JSONObject());

            } catch (JSONException e) {
            }

            ClickItemListener clickItemListener = viewItem.getViewItemData().clickItemListener;
            if (clickItemListener != null) {
                clickItemListener.onItemClick(viewItem, data, jsFuncParams);
            }
        }
    }

    /**
     * Returns null for an empty or null list and for indices at or past the end; only the upper
     * bound is checked, so the section must not be negative.
     */
    private DynamicModuleSectionItem getSectionItem(int section) {
        DynamicModuleSectionItem sectionItem = null;
        if (mSectionItemList != null && mSectionItemList.size() != 0) {
            if (section < mSectionItemList.size()) {
                sectionItem = mSectionItemList.get(section);
            }
        }
        return sectionItem;
    }

    /**
     * Null when the section or row is missing; as in getSectionItem only the upper bound is
     * checked, so the row must not be negative.
     */
    private IDynamicModuleCellItem getCellItem(int section, int row) {
        IDynamicModuleCellItem cellItem = null;
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null && sectionItem.cellItemList != null && sectionItem.cellItemList.size() != 0) {
            if (row < sectionItem.cellItemList.size()) {
                cellItem = sectionItem.cellItemList.get(row);
            }
        }
        return cellItem;
    }

    /**
     * Returns the raw value stored under the key in the row's cell info, or null when the cell,
     * its info or the key is absent.
     */
    private Object getCellValue(int section, int row, String key) {
        Object result = null;
        IDynamicModuleCellItem cellItem = getCellItem(section, row);
        if (cellItem != null && cellItem.getCellInfo() != null) {
            result = cellItem.getCellInfo().opt(key);
        }

        return result;
    }

    /**
     * Module-level appear is forwarded only for ExposeScope.PX and disappear only for
     * ExposeScope.COMPLETE, both only when on-screen notice is enabled; the scroll direction is
     * converted into the host's appear or disappear type.
     */
    @Override
    public void onAppear(ExposeScope exposeScope, ScrollDirection scrollDirection) {
        if (exposeScope == ExposeScope.PX) {
            if (enableOnScreenNotice) {
                hostAgent.callHostOnAppear(DMUtils.getAppearTypeByScrollDirection(scrollDirection));
            }
        }
    }

    @Override
    public void onDisappear(ExposeScope exposeScope, ScrollDirection scrollDirection) {
        if (exposeScope == ExposeScope.COMPLETE) {
            if (enableOnScreenNotice) {
                hostAgent.callHostOnDisappear(DMUtils.getDisappearTypeByScrollDirection(scrollDirection));
            }
        }
    }

    /**
     * Module exposure uses PX scope with no delay and at most one exposure.
     */
    @Override
    public ExposeScope getExposeScope() {
        return ExposeScope.PX;
    }

    @Override
    public long exposeDuration() {
        return 0;
    }

    @Override
    public int maxExposeCount() {
        return 1;
    }

    /**
     * Reports the module's "viewMgeInfo" through the Statistics channel named by its "category",
     * keyed to the host activity's page, with bid, cid and the lab map from DMUtils; nothing is
     * sent when moduleInfo or viewMgeInfo is missing.
     */
    @Override
    public void onExposed(int section) {
        if (mCurrentModuleStruct != null && mCurrentModuleStruct.moduleInfo != null) {
            JSONObject viewMgeInfo = mCurrentModuleStruct.moduleInfo.optJSONObject("viewMgeInfo");
            if (viewMgeInfo != null) {
                Map<String, Object> lab = DMUtils.getMgeInfoLab(viewMgeInfo);
                String handleName = AppUtil.generatePageInfoKey(hostAgent.getHostFragment().getActivity());
                Statistics.getChannel(viewMgeInfo.optString("category")).writeModelView(
                        handleName,
                        viewMgeInfo.optString("bid"),
                        lab,
                        viewMgeInfo.optString("cid"));
            }
        }
    }

    @Override
    public long stayDuration() {
        return 0;
    }

    @Override
    public ExposeScope getExposeScope(int section, int row) {
        return ExposeScope.PX;
    }

    @Override
    public long exposeDuration(int section, int row) {
        return 0;
    }

    /**
     * Per-row exposure limit: "canRepeatExpose": true gives Integer.MAX_VALUE, otherwise, or for a
     * missing cell, 1.
     */
    @Override
    public int maxExposeCount(int section, int row) {
        IDynamicModuleCellItem cellItem = getCellItem(section, row);
        return this.getCellItemMaxExposeCount(cellItem);
    }

    /**
     * The cell's "exposeDelay" integer is returned as the stay duration, 0 when absent.
     */
    @Override
    public long stayDuration(int section, int row) {
        IDynamicModuleCellItem cellItem = getCellItem(section, row);
        return this.getCellItemStayDuration(cellItem);
    }

    /**
     * Delegates exposure to the row's item; a missing row is ignored.
     */
    @Override
    public void onExposed(int section, int row, int adapterPosition) {
        IDynamicModuleCellItem cellItem = getCellItem(section, row);
        if (cellItem != null) {
            cellItem.onExpose(section, row);
        }
    }

    @Override
    public ExposeScope getExtraCellExposeScope(int section, CellType cellType) {
        return ExposeScope.PX;
    }

    @Override
    public long extraCellExposeDuration(int section, CellType cellType) {
        return 0;
    }

    /**
     * Header and footer items use the same canRepeatExpose rule as rows; a missing section or
     * another cell type gets 1, while an existing section without the item also resolves to 1
     * through the helper.
     */
    @Override
    public int maxExtraExposeCount(int section, CellType cellType) {
        if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            if (sectionItem != null) {
                IDynamicModuleCellItem extraCellItem = (cellType == CellType.HEADER ? sectionItem.headerCellItem : sectionItem.footerCellItem);
                return this.getCellItemMaxExposeCount(extraCellItem);
            }
        }
        return 1;
    }

    @Override
    public long extraCellStayDuration(int section, CellType cellType) {
        if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            if (sectionItem != null) {
                IDynamicModuleCellItem extraCellItem = (cellType == CellType.HEADER ? sectionItem.headerCellItem : sectionItem.footerCellItem);
                return this.getCellItemStayDuration(extraCellItem);
            }
        }
        return 0;
    }

    /**
     * Null items or cell info give 0; the int result widens to long in the callers.
     */
    private int getCellItemStayDuration(IDynamicModuleCellItem extraCellItem) {
        int duration = 0;
        if (extraCellItem != null && extraCellItem.getCellInfo() != null) {
            duration = extraCellItem.getCellInfo().optInt("exposeDelay");
        }
        return duration;
    }

    /**
     * Returns Integer.MAX_VALUE for repeatable exposure so the framework's limit is effectively
     * removed; otherwise one exposure.
     */
    private int getCellItemMaxExposeCount(IDynamicModuleCellItem extraCellItem) {
        if (extraCellItem != null && extraCellItem.getCellInfo() != null) {
            boolean repeated = extraCellItem.getCellInfo().optBoolean("canRepeatExpose", false);
            return repeated ? Integer.MAX_VALUE : 1;
        }
        return 1;
    }

    /**
     * Header and footer exposures reach the item with row -1 or -2; other cell types and missing
     * items are ignored.
     */
    @Override
    public void onExtraCellExposed(int section, CellType cellType, int adapterPosition) {
        if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
            DynamicModuleSectionItem sectionItem = getSectionItem(section);
            if (sectionItem != null && sectionItem.headerCellItem != null && cellType == CellType.HEADER) {
                sectionItem.headerCellItem.onExpose(section, HEADER_ROW_INDEX);
            } else if (sectionItem != null && sectionItem.footerCellItem != null && cellType == CellType.FOOTER) {
                sectionItem.footerCellItem.onExpose(section, FOOTER_ROW_INDEX);
            }
        }
    }

    /**
     * Fixed counts that do not depend on the struct's view-type map, unlike getViewTypeCount.
     */
    @Override
    public int getHeaderViewTypeCount() {
        return 10000;
    }

    @Override
    public int getFooterViewTypeCount() {
        return 1000;
    }

    /**
     * Tests whether any bit of the mask is set: linkType 5 with mask 4 gives true, with mask 2
     * gives false.
     */
    protected boolean linkTypeCheck(int linkType, int mask) {
        return (linkType & mask) != 0;
    }

    /**
     * Builds "sectionIdentifier_cellIdentifier". Section "s1" with cell identifier 7 gives "s1_7";
     * a section lacking an "identifier" key gives "_7". With no section item or section info,
     * resultKey is null and Java string concatenation then yields "null_7", or "null_" when the
     * cell has no identifier either.
     */
    @Override
    public Object getData(int section, int row) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        String resultKey = "";

        if (sectionItem != null && sectionItem.sectionInfo != null) {
            resultKey += sectionItem.sectionInfo.optString("identifier");
        } else {
            resultKey = null;
        }

        resultKey += "_";

        Object cellValue = getCellValue(section, row, "identifier");

        if (cellValue != null) {
            resultKey += cellValue;
        }
        return resultKey;
    }

    /**
     * Wraps the section's background view with its height converted from dp; null only when the
     * section is missing.
     */
    @Override
    public BackgroundViewInfo getBackgroundView(int section) {
        DynamicModuleSectionItem sectionItem = getSectionItem(section);
        if (sectionItem != null) {
            return new BackgroundViewInfo(sectionItem.sectionBackgroundView, ViewUtils.dip2px(getContext(), sectionItem.backgroundViewHeight));
        }
        return null;
    }

    /**
     * For PX appearances this records the appear time and runs the appear script, notifies an item
     * implementing MoveStatusCallback with a NodePath for the section and row, and stores the item
     * for the matching disappear. The stored item may be null for a missing row, which the
     * disappear path then treats as not recorded.
     */
    @Override
    public void onAppear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row) {
        IDynamicModuleCellItem cellItem = getCellItem(section, row);
        if (exposeScope == ExposeScope.PX) {
            onScreenCallback(cellItem, section, row, scrollDirection);
            if (cellItem instanceof MoveStatusCallback) {
                NodePath nodePath = new NodePath();
                nodePath.section = section;
                nodePath.row = row;
                ((MoveStatusCallback) cellItem).onAppear(exposeScope, scrollDirection, null, nodePath, null);
            }
            if (pendingDisappearCellItems != null) {
                pendingDisappearCellItems.put(new CellInfo(section, row, CellType.NORMAL), cellItem);
            }
        }
    }

    /**
     * The timestamp is recorded before any checks so offScreenCallback can report a duration even
     * when no appear script is set. The item's cell info must be non-null when the item exists.
     * Waterfall items report their row as "index" with "row" 0, others the reverse: waterfall row
     * 4 gives index 4 and row 0, normal row 4 gives index 0 and row 4.
     */
    private void onScreenCallback(IDynamicModuleCellItem cellItem, int section, int row, ScrollDirection scrollDirection) {
        mapOnScreenTime.put(section + "_" + row, System.currentTimeMillis());
        if (cellItem != null && !TextUtils.isEmpty(cellItem.getCellInfo().optString("appearOnScreenCallback"))) {
            String appearOnScreenCallback = cellItem.getCellInfo().optString("appearOnScreenCallback");
            JSONObject jsonObject = new JSONObject();
            try {
                if (cellItem instanceof DynamicModuleWaterFallCellItem) {
                    jsonObject.put("index", row);
                    jsonObject.put("row", 0);
                } else {
                    jsonObject.put("index", 0);
                    jsonObject.put("row", row);
                }
                jsonObject.put("section", section);

                jsonObject.put("data", cellItem.getCellInfo().has("data") ? cellItem.getCellInfo().opt("data") : new JSONObject());

                JSONObject extraInfo = new JSONObject();
                extraInfo.put("type", DMUtils.getAppearTypeByScrollDirection(scrollDirection).ordinal());

                jsonObject.put("extraInfo", extraInfo);
            } catch (JSONException e) {
            }
            if (!TextUtils.isEmpty(appearOnScreenCallback)) {
                hostAgent.callMethod(appearOnScreenCallback, jsonObject);
            }
        }
    }

    /**
     * Mirrors onScreenCallback with the disappear script and adds "duration" when an appear time
     * exists: appear at 1000 ms and disappear at 3500 ms give 2500.
     */
    private void offScreenCallback(IDynamicModuleCellItem cellItem, int section, int row, ScrollDirection scrollDirection) {
        if (cellItem != null && !TextUtils.isEmpty(cellItem.getCellInfo().optString("disappearFromScreenCallback"))) {
            String disappearFromScreenCallback = cellItem.getCellInfo().optString("disappearFromScreenCallback");
            JSONObject jsonObject = new JSONObject();
            try {
                if (cellItem instanceof DynamicModuleWaterFallCellItem) {
                    jsonObject.put("index", row);
                    jsonObject.put("row", 0);
                } else {
                    jsonObject.put("index", 0);
                    jsonObject.put("row", row);
                }
                jsonObject.put("section", section);

                jsonObject.put("data", cellItem.getCellInfo().has("data") ? cellItem.getCellInfo().opt("data") : new JSONObject());

                JSONObject extraInfo = new JSONObject();
                extraInfo.put("type", DMUtils.getDisappearTypeByScrollDirection(scrollDirection).ordinal());

                if (mapOnScreenTime.get(section + "_" + row) != null) {
                    extraInfo.put("duration", System.currentTimeMillis() - mapOnScreenTime.get(section + "_" + row));
                }

                jsonObject.put("extraInfo", extraInfo);
            } catch (JSONException e) {
            }
            if (!TextUtils.isEmpty(disappearFromScreenCallback)) {
                hostAgent.callMethod(disappearFromScreenCallback, jsonObject);
            }
        }
    }

    /**
     * Only COMPLETE disappearances are handled, and only while the row still resolves to an item.
     * The item recorded at appear time is preferred over the current one, so the callbacks reach
     * the item that was shown even if the struct has been replaced since.
     */
    @Override
    public void onDisappear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row) {
        if (exposeScope == ExposeScope.COMPLETE) {
            IDynamicModuleCellItem appearCellItem = null;
            if (pendingDisappearCellItems != null) {
                appearCellItem = pendingDisappearCellItems.get(new CellInfo(section, row, CellType.NORMAL));
            }

            IDynamicModuleCellItem cellItem = getCellItem(section, row);
            if (cellItem != null) {
                onCellDisappearCallback(section, row, CellType.NORMAL, appearCellItem, cellItem, exposeScope, scrollDirection);
                offScreenCallback(appearCellItem == null ? cellItem : appearCellItem, section, row, scrollDirection);
            }
        }
    }

    /**
     * Header and footer versions of the row appear path, using rows -1 and -2 and setting the
     * NodePath cell type, which the row path leaves at its default.
     */
    @Override
    public void onAppear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, CellType cellType) {
        if (exposeScope == ExposeScope.PX) {
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                DynamicModuleSectionItem sectionItem = getSectionItem(section);
                if (sectionItem != null && (sectionItem.headerCellItem != null) && cellType == CellType.HEADER) {
                    onScreenCallback(sectionItem.headerCellItem, section, HEADER_ROW_INDEX, scrollDirection);
                    if (sectionItem.headerCellItem instanceof MoveStatusCallback) {
                        NodePath nodePath = new NodePath();
                        nodePath.section = section;
                        nodePath.row = HEADER_ROW_INDEX;
                        nodePath.cellType = CellType.HEADER;
                        ((MoveStatusCallback) sectionItem.headerCellItem).onAppear(exposeScope, scrollDirection, null, nodePath, null);
                    }

                    if (pendingDisappearCellItems != null) {
                        pendingDisappearCellItems.put(new CellInfo(section, HEADER_ROW_INDEX, CellType.HEADER), sectionItem.headerCellItem);
                    }

                } else if (sectionItem != null && sectionItem.footerCellItem != null && cellType == CellType.FOOTER) {
                    onScreenCallback(sectionItem.footerCellItem, section, FOOTER_ROW_INDEX, scrollDirection);
                    if (sectionItem.footerCellItem instanceof MoveStatusCallback) {
                        NodePath nodePath = new NodePath();
                        nodePath.section = section;
                        nodePath.row = FOOTER_ROW_INDEX;
                        nodePath.cellType = CellType.FOOTER;
                        ((MoveStatusCallback) sectionItem.footerCellItem).onAppear(exposeScope, scrollDirection, null, nodePath, null);
                    }

                    if (pendingDisappearCellItems != null) {
                        pendingDisappearCellItems.put(new CellInfo(section, FOOTER_ROW_INDEX, CellType.FOOTER), sectionItem.footerCellItem);
                    }
                }
            }
        }
    }

    /**
     * Header and footer versions of the row disappear path; the pending lookup uses the same
     * CellInfo keys stored at appear time.
     */
    @Override
    public void onDisappear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, CellType cellType) {
        if (exposeScope == ExposeScope.COMPLETE) {
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                DynamicModuleSectionItem sectionItem = getSectionItem(section);
                if (sectionItem != null && (sectionItem.headerCellItem != null) && cellType == CellType.HEADER) {
                    IDynamicModuleCellItem appearCellItem = null;
                    if (pendingDisappearCellItems != null) {
                        appearCellItem = pendingDisappearCellItems.get(new CellInfo(section, HEADER_ROW_INDEX, cellType));
                    }
                    onCellDisappearCallback(section, HEADER_ROW_INDEX, cellType, appearCellItem, sectionItem.headerCellItem, exposeScope, scrollDirection);
                    offScreenCallback(appearCellItem == null ? sectionItem.headerCellItem : appearCellItem, section, HEADER_ROW_INDEX, scrollDirection);

                } else if (sectionItem != null && sectionItem.footerCellItem != null && cellType == CellType.FOOTER) {
                    IDynamicModuleCellItem appearCellItem = null;
                    if (pendingDisappearCellItems != null) {
                        appearCellItem = pendingDisappearCellItems.get(new CellInfo(section, FOOTER_ROW_INDEX, cellType));
                    }
                    onCellDisappearCallback(section, FOOTER_ROW_INDEX, cellType, appearCellItem, sectionItem.footerCellItem, exposeScope, scrollDirection);
                    offScreenCallback(appearCellItem == null ? sectionItem.footerCellItem : appearCellItem, section, FOOTER_ROW_INDEX, scrollDirection);

                }
            }
        }
    }

    /**
     * Chooses one of two paths: with no recorded item the current item gets its MoveStatusCallback
     * disappear; a recorded container item is force-disappeared and its entry removed. A recorded
     * item that is not a container gets neither, and its entry stays.
     */
    private void onCellDisappearCallback(int section, int row, CellType cellType, IDynamicModuleCellItem appearCellItem,
                                         IDynamicModuleCellItem disappearCellItem, ExposeScope exposeScope, ScrollDirection scrollDirection) {
        if (appearCellItem == null) {
            if (disappearCellItem instanceof MoveStatusCallback) {
                NodePath nodePath = new NodePath();
                nodePath.section = section;
                nodePath.row = row;
                nodePath.cellType = cellType;
                ((MoveStatusCallback) disappearCellItem).onDisappear(exposeScope, scrollDirection, null, nodePath, null);
            }
        } else if (appearCellItem instanceof DynamicModuleContainerBaseCellItem) {
            if (pendingDisappearCellItems != null) {
                ((DynamicModuleContainerBaseCellItem) appearCellItem).forceDisappear(scrollDirection);
                pendingDisappearCellItems.remove(new CellInfo(section, row, cellType));
            }
        }
    }

    /**
     * Clears and drops both maps and the host reference; any later appear, disappear or host
     * callback would dereference null, so this must be the final call.
     */
    public void destroy() {
        pendingDisappearCellItems.clear();
        pendingDisappearCellItems = null;
        mapOnScreenTime.clear();
        mapOnScreenTime = null;
        hostAgent = null;
    }
}
