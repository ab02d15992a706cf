/*
 * Lets chosen headers, footers and normal cells of the wrapped adapter be shown through a separate
 * top view. When creating a holder for a set-top section, it builds the usual holder, asks the
 * matching top view provider for a view around it, and hands RecyclerView a holder for that top
 * view while keeping the inner one. When binding, a holder that is one of those remembered top
 * view holders is redirected, so the provider refreshes the top view and the wrapped adapter binds
 * the inner holder. Only the latest holder of each kind is remembered.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.pagecontainer.ViewTrackInfo;
import com.dianping.agentsdk.pagecontainer.ExtendedViewProvider;
import com.dianping.agentsdk.pagecontainer.ViewExtraInfo2;
import com.dianping.agentsdk.pagecontainer.ExposeTracker;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.feature.CellInfoProvider;
import com.dianping.shield.feature.HeaderFooterFeature;
import com.dianping.shield.feature.HeaderFooterInfoFeature;
import com.dianping.shield.feature.PageTrackProvider;
import com.dianping.shield.feature.SetTopFeatureProvider;

public class SetTopAdapter extends WrapperPieceAdapter<SetTopFeatureProvider> {
    /**
     * Header and footer set-top flags, view info and top view providers come from here; flags for
     * normal cells come from extraInfo.
     */
    protected HeaderFooterFeature headerFooterFeature;
    /**
     * Source of the expose tracker and track info registered when a top view holder is built.
     */
    protected PageTrackProvider trackProvider;
    /**
     * Top view holders handed out by createHolder, and the inner holders they were built around,
     * kept as one pair each for header, footer and normal cells. A newer set-top holder of the
     * same kind replaces the pair.
     */
    private MergeSectionDividerAdapter.BasicHolder normalViewHolder, headerViewHolder, footerViewHolder;
    private MergeSectionDividerAdapter.BasicHolder normalRawHolder, headerRawHolder, footerRawHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SetTopAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, SetTopFeatureProvider extraInfo) {
        super(context, delegate, extraInfo);
    }

    public void setHeaderFooterFeature(HeaderFooterFeature headerFooterFeature) {
        this.headerFooterFeature = headerFooterFeature;
    }

    public void setTrackProvider(PageTrackProvider trackProvider) {
        this.trackProvider = trackProvider;
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int row) {
        CellType type = getCellType(section, row);
        // The section is taken from the view type, the same way createHolder gets it, so both
        // agree on which section a holder belongs to.
        int groupPosition = getSectionFromViewType(getViewType(section, row));
        if (type == CellType.HEADER) {
            // The holder is redirected only if it is the remembered header top view holder and
            // header view info exists; otherwise it is bound as is at the end.
            if (headerFooterFeature != null && headerFooterFeature.isHeaderSetTop(groupPosition) && holder == headerViewHolder && headerFooterFeature instanceof HeaderFooterInfoFeature && ((HeaderFooterInfoFeature) headerFooterFeature).getHeaderViewInfo(groupPosition) != null) {
                ViewExtraInfo2 viewHeaderInfo = ((HeaderFooterInfoFeature) headerFooterFeature).getHeaderViewInfo(groupPosition);
                // bindTopView receives the inner item view with the view info, and then the
                // wrapped adapter binds the inner holder rather than the top view holder.
                headerFooterFeature.getHeaderTopViewProvider().bindTopView(headerRawHolder.itemView, viewHeaderInfo);
                super.bindViewHolder(headerRawHolder, section, row);
                return;
            }
        } else if (type == CellType.FOOTER) {
            if (headerFooterFeature != null && headerFooterFeature.isFooterSetTop(groupPosition) && holder == footerViewHolder && headerFooterFeature instanceof HeaderFooterInfoFeature && ((HeaderFooterInfoFeature) headerFooterFeature).getFooterViewInfo(groupPosition) != null) {
                ViewExtraInfo2 viewFooterInfo = ((HeaderFooterInfoFeature) headerFooterFeature).getFooterViewInfo(groupPosition);
                headerFooterFeature.getFooterTopViewProvider().bindTopView(footerRawHolder.itemView, viewFooterInfo);
                super.bindViewHolder(footerRawHolder, section, row);
                return;
            }
        } else {
            // For normal cells, the redirect also needs extraInfo to be a CellInfoProvider, whose
            // cell view info is passed to bindTopView.
            if (extraInfo != null && extraInfo.isSetTop(groupPosition) && holder == normalViewHolder && extraInfo instanceof CellInfoProvider && extraInfo.getTopViewProvider() != null) {
                ViewExtraInfo2 viewCellInfo = ((CellInfoProvider) extraInfo).getCellViewInfo(groupPosition);
                extraInfo.getTopViewProvider().bindTopView(normalRawHolder.itemView, viewCellInfo);
                super.bindViewHolder(normalRawHolder, section, row);
                return;
            }
        }

        super.bindViewHolder(holder, section, row);
    }

    @Override
    public MergeSectionDividerAdapter.BasicHolder createHolder(ViewGroup parent, int viewType) {
        // Nothing is wrapped unless extraInfo has a top view provider, and this gate also applies
        // to header and footer cells even though they use providers from headerFooterFeature.
        if (extraInfo != null && extraInfo.getTopViewProvider() != null) {
            int groupPosition = getSectionFromViewType(viewType);
            CellType type = getCellTypeFromViewType(viewType);
            if (type == CellType.HEADER && headerFooterFeature != null && headerFooterFeature.isHeaderSetTop(groupPosition)) {
                MergeSectionDividerAdapter.BasicHolder holder = super.createHolder(parent, viewType);
                if (holder != null && holder.itemView != null) {
                    ViewExtraInfo2 viewHeaderInfo = null;
                    if (headerFooterFeature instanceof HeaderFooterInfoFeature) {
                        viewHeaderInfo = ((HeaderFooterInfoFeature) headerFooterFeature).getHeaderViewInfo(groupPosition);
                    }
                    View topView;
                    // The extended path, taken when the provider opts in through
                    // useExtendedTopView, also receives the feature and the section.
                    if (headerFooterFeature.getHeaderTopViewProvider() instanceof ExtendedViewProvider && ((ExtendedViewProvider) headerFooterFeature.getHeaderTopViewProvider()).useExtendedTopView()) {
                        topView = ((ExtendedViewProvider) headerFooterFeature.getHeaderTopViewProvider()).createExtendedTopView(headerFooterFeature, groupPosition, holder.itemView, viewHeaderInfo);
                    } else {
                        topView = headerFooterFeature.getHeaderTopViewProvider().createTopView(holder.itemView, viewHeaderInfo);
                    }

                    // Track info is registered whenever both tracker and info exist, even if no
                    // top view is made.
                    if (trackProvider != null) {
                        ExposeTracker tracker = trackProvider.getExposeTracker();
                        ViewTrackInfo trackInfo = trackProvider.getTrackInfo(type, viewType);
                        if (tracker != null && trackInfo != null) {
                            tracker.addTrackInfo(trackInfo);
                        }
                    }

                    // With a null top view, control leaves the branch and a second holder is
                    // created by super at the end; the one built above is not used.
                    if (topView != null) {
                        headerViewHolder = new MergeSectionDividerAdapter.BasicHolder(topView);
                        headerRawHolder = holder;
                        return headerViewHolder;
                    }
                }
            } else if (type == CellType.FOOTER && headerFooterFeature != null && headerFooterFeature.isFooterSetTop(groupPosition)) {
                MergeSectionDividerAdapter.BasicHolder holder = super.createHolder(parent, viewType);
                if (holder != null && holder.itemView != null) {
                    ViewExtraInfo2 viewFooterInfo = null;
                    if (headerFooterFeature instanceof HeaderFooterInfoFeature) {
                        viewFooterInfo = ((HeaderFooterInfoFeature) headerFooterFeature).getFooterViewInfo(groupPosition);
                    }
                    View bottomView;
                    if (headerFooterFeature.getFooterTopViewProvider() instanceof ExtendedViewProvider && ((ExtendedViewProvider) headerFooterFeature.getFooterTopViewProvider()).useExtendedTopView()) {
                        bottomView = ((ExtendedViewProvider) headerFooterFeature.getFooterTopViewProvider()).createExtendedTopView(headerFooterFeature, groupPosition, holder.itemView, viewFooterInfo);
                    } else {
                        bottomView = headerFooterFeature.getFooterTopViewProvider().createTopView(holder.itemView, viewFooterInfo);
                    }

                    if (trackProvider != null) {
                        ExposeTracker tracker = trackProvider.getExposeTracker();
                        ViewTrackInfo trackInfo = trackProvider.getTrackInfo(type, viewType);
                        if (tracker != null && trackInfo != null) {
                            tracker.addTrackInfo(trackInfo);
                        }
                    }

                    if (bottomView != null) {
                        footerViewHolder = new MergeSectionDividerAdapter.BasicHolder(bottomView);
                        footerRawHolder = holder;
                        return footerViewHolder;
                    }
                }
            } else if (type == CellType.NORMAL && extraInfo != null && extraInfo.isSetTop(groupPosition)) {
                MergeSectionDividerAdapter.BasicHolder holder = super.createHolder(parent, viewType);
                if (holder != null && holder.itemView != null) {
                    ViewExtraInfo2 viewCellInfo = null;
                    if (extraInfo instanceof CellInfoProvider) {
                        // View info is optional here: without a CellInfoProvider, the top view is
                        // created with null info.
                        viewCellInfo = ((CellInfoProvider) extraInfo).getCellViewInfo(groupPosition);
                    }
                    View bottomView;
                    if (extraInfo.getTopViewProvider() instanceof ExtendedViewProvider && ((ExtendedViewProvider) extraInfo.getTopViewProvider()).useExtendedTopView()) {
                        bottomView = ((ExtendedViewProvider) extraInfo.getTopViewProvider()).createExtendedTopView(extraInfo, groupPosition, holder.itemView, viewCellInfo);
                    } else{
                        bottomView = extraInfo.getTopViewProvider().createTopView(holder.itemView, viewCellInfo);
                    }

                    if (trackProvider != null) {
                        ExposeTracker tracker = trackProvider.getExposeTracker();
                        ViewTrackInfo trackInfo = trackProvider.getTrackInfo(type, viewType);
                        if (tracker != null && trackInfo != null) {
                            tracker.addTrackInfo(trackInfo);
                        }
                    }

                    if (bottomView != null) {
                        normalViewHolder = new MergeSectionDividerAdapter.BasicHolder(bottomView);
                        normalRawHolder = holder;
                        return normalViewHolder;
                    }
                }
            }
        }

        // Cells that are not set-top, or whose top view came back null, get a plain holder from
        // the wrapper.
        return super.createHolder(parent, viewType);
    }
}
