/*
 * Wraps an existing PieceAdapter and passes nearly every call straight to it, keeping an extra
 * value of type EI beside it. Section and row counts, view types, dividers, link types, cell types
 * and top-position info are all read from the delegate, and view holders are both created and
 * bound by it. The mapping key, host agent and section provider are written to and read from the
 * delegate, so the wrapper and the delegate report the same values. Change notifications differ:
 * each runs the inherited handling first and then forwards the same event to the delegate.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.adapter.TopPositionAdapter;
import com.dianping.shield.entity.CellType;

import java.util.ArrayList;

public class WrapperPieceAdapter<EI> extends PieceAdapter {

    /**
     * Set once in the constructor and read by almost every method, directly or through
     * getDelegate.
     */
    protected PieceAdapter delegate;
    protected EI extraInfo;

    /**
     * delegate is marked NonNull because every override dereferences it without a check; extraInfo
     * carries no such annotation and is stored as given.
     */
    public WrapperPieceAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, EI extraInfo) {
        super(context);
        this.extraInfo = extraInfo;
        this.delegate = delegate;
    }

    @Override
    public void onBindSectionViewHolder(MergeSectionDividerAdapter.BasicHolder basicHolder, int pos, int itemType) {
        // Goes through the delegate's public bindViewHolder rather than its section hook, so the
        // delegate receives the holder as it would from the list itself.
        delegate.bindViewHolder(basicHolder, pos, itemType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MergeSectionDividerAdapter.BasicHolder createHolder(ViewGroup parent, int viewType) {
        // The cast assumes the delegate creates MergeSectionDividerAdapter.BasicHolder instances;
        // any other holder type throws ClassCastException here, which also reaches
        // onCreateViewHolder.
        return (MergeSectionDividerAdapter.BasicHolder) delegate.onCreateViewHolder(parent, viewType);
    }

    public PieceAdapter getDelegate() {
        return delegate;
    }

    @Override
    public int getSectionCount() {
        return delegate.getSectionCount();
    }

    @Override
    public int getRowCount(int position) {
        return delegate.getRowCount(position);
    }

    @Override
    public float getSectionHeaderHeight(int position) {
        return delegate.getSectionHeaderHeight(position);
    }

    @Override
    public Drawable getSectionHeaderDrawable(int position) {
        return delegate.getSectionHeaderDrawable(position);
    }

    @Override
    public float getSectionFooterHeight(int position) {
        return delegate.getSectionFooterHeight(position);
    }

    @Override
    public Drawable getSectionFooterDrawable(int position) {
        return delegate.getSectionFooterDrawable(position);
    }

    @Override
    public String getSectionTitle(int position) {
        return delegate.getSectionTitle(position);
    }

    @Override
    public Drawable getTopDivider(int sectionPos, int viewType) {
        return delegate.getTopDivider(sectionPos, viewType);
    }

    @Override
    public Drawable getBottomDivider(int sectionPos, int viewType) {
        return delegate.getBottomDivider(sectionPos, viewType);
    }

    @Override
    public Rect getTopDividerOffset(int sectionPos, int viewType) {
        return delegate.getTopDividerOffset(sectionPos, viewType);
    }

    @Override
    public Rect getBottomDividerOffset(int sectionPos, int viewType) {
        return delegate.getBottomDividerOffset(sectionPos, viewType);
    }

    @Override
    public DividerInfo getDividerInfo(int sectionPos, int itemType) {
        return delegate.getDividerInfo(sectionPos, itemType);
    }

    @Override
    public LinkType.Previous getPreviousLinkType(int sectionPos) {
        return delegate.getPreviousLinkType(sectionPos);
    }

    @Override
    public LinkType.Next getNextLinkType(int sectionPos) {
        return delegate.getNextLinkType(sectionPos);
    }

    @Override
    public long getSectionItemId(int position, int positionSectionRow) {
        return delegate.getSectionItemId(position, positionSectionRow);
    }

    @Override
    public int getSectionItemViewType(int pos, int size) {
        return delegate.getSectionItemViewType(pos, size);
    }

    @Override
    public int getSectionViewTypeCount(int position) {
        return delegate.getSectionViewTypeCount(position);
    }

    @Override
    public Pair<Integer, Integer> getSectionRowPair(int position, int oldPosition) {
        return delegate.getSectionRowPair(position, oldPosition);
    }

    @Override
    public boolean showTopDivider(int position, int section) {
        return delegate.showTopDivider(position, section);
    }

    @Override
    public boolean showBottomDivider(int position, int section) {
        return delegate.showBottomDivider(position, section);
    }


    @Override
    public String getMappingKey() {
        return delegate.getMappingKey();
    }

    /**
     * The key is stored on the delegate, so a key set through the wrapper is what code holding the
     * delegate directly will read, and the reverse.
     */
    @Override
    public void setMappingKey(String key) {
        delegate.setMappingKey(key);
    }

    @Override
    public AgentInterface getHostAgent() {
        return delegate.getHostAgent();
    }

    @Override
    public void setHostAgent(AgentInterface agent) {
        // The host agent lives on the delegate, so getHostAgent on either object returns the same
        // agent.
        delegate.setHostAgent(agent);
    }

    @Override
    public SectionProvider getSectionProvider() {
        return delegate.getSectionProvider();
    }

    @Override
    public void setSectionProvider(SectionProvider sectionProvider) {
        // The section provider is stored on the delegate, keeping it in step with
        // getSectionProvider above.
        delegate.setSectionProvider(sectionProvider);
    }

    @Override
    public boolean isHeaderRow(int sectionPos, int viewSectionRow) {
        return delegate.isHeaderRow(sectionPos, viewSectionRow);
    }

    @Override
    public boolean isFooterRow(int sectionPos, int viewSectionRow) {
        return delegate.isFooterRow(sectionPos, viewSectionRow);
    }

    @Override
    public CellType getSectionCellType(int position) {
        return delegate.getSectionCellType(position);
    }

    @Override
    public CellType getItemCellType(int position, int positionSectionRow) {
        return delegate.getItemCellType(position, positionSectionRow);
    }

    @Override
    public boolean isInnerType(int itemType) {
        return delegate.isInnerType(itemType);
    }

    @Override
    public void onDataSetChanged() {
        // The inherited handling runs before the delegate is told, and every notification handler
        // below keeps the same order: super first, then the delegate with the same arguments.
        super.onDataSetChanged();
        getDelegate().onDataSetChanged();
    }

    @Override
    public void onItemChanged(int pos, int sectionRowPos) {
        super.onItemChanged(pos, sectionRowPos);
        getDelegate().onItemChanged(pos, sectionRowPos);
    }

    @Override
    public void onItemPayloadChanged(int position, int sectionRowPos, Object payload) {
        // The payload is passed on unchanged, so both the inherited handling and the delegate see
        // the same object.
        super.onItemPayloadChanged(position, sectionRowPos, payload);
        getDelegate().onItemPayloadChanged(position, sectionRowPos, payload);
    }

    @Override
    public void onItemRangeInserted(int pos, int size) {
        super.onItemRangeInserted(pos, size);
        getDelegate().onItemRangeInserted(pos, size);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        super.onItemMoved(fromPosition, toPosition);
        getDelegate().onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        // Both the moved range and its count are forwarded as given, with no adjustment for the
        // wrapper.
        getDelegate().onItemRangeMoved(fromPosition, toPosition, itemCount);
    }

    @Override
    public ArrayList<TopPositionAdapter.TopPositionInfo> getTopPositionInfos() {
        // Top-position info comes only from the delegate, so the wrapper adds no entries of its
        // own.
        return getDelegate().getTopPositionInfos();
    }
}
