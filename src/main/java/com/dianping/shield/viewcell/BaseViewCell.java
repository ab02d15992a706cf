package com.dianping.shield.viewcell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.LoadingMoreInterface;
import com.dianping.agentsdk.framework.LoadingStatusInterface;
import com.dianping.agentsdk.framework.SectionLinkProvider;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;

/**
 * The base of an agent's section cell: it knows the context its views are made in; by default its
 * rows show dividers, its sections have no header or footer gap and join as the page decides, no
 * header or footer rows, no row taps heard, and no loading status.
 */
public abstract class BaseViewCell implements SectionProvider, SectionLinkProvider, ItemClickProvider,
        LoadingAndLoadingMoreCreator, LoadingStatusInterface, LoadingMoreInterface {

    private final Context mContext;

    public BaseViewCell(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean showDivider(int section, int row) {
        return true;
    }

    public float getSectionHeaderHeight(int section) {
        return 0;
    }

    public float getSectionFooterHeight(int section) {
        return 0;
    }

    // ---- how its sections join their neighbours: as the page decides by default ----

    public LinkType.Previous linkPrevious(int section) {
        return LinkType.Previous.DEFAULT;
    }

    public LinkType.Next linkNext(int section) {
        return LinkType.Next.DEFAULT;
    }

    // ---- section headers and footers: none by default ----

    public boolean hasHeaderForSection(int section) {
        return false;
    }

    public boolean hasFooterForSection(int section) {
        return false;
    }

    public int getHeaderViewType(int section) {
        return 0;
    }

    public int getFooterViewType(int section) {
        return 0;
    }

    public int getHeaderViewTypeCount() {
        return 0;
    }

    public int getFooterViewTypeCount() {
        return 0;
    }

    public View onCreateHeaderView(ViewGroup parent, int headerViewType) {
        return null;
    }

    public View onCreateFooterView(ViewGroup parent, int footerViewType) {
        return null;
    }

    public void updateHeaderView(View view, int section, ViewGroup parent) {
    }

    public void updateFooterView(View view, int section, ViewGroup parent) {
    }

    // ---- row taps: not heard by default ----

    public ItemClickProvider.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    // ---- loading and loading more: no status, and the page's own views, by default ----

    public CellStatus.LoadingStatus loadingStatus() {
        return CellStatus.LoadingStatus.UNKNOWN;
    }

    public CellStatus.LoadingMoreStatus loadingMoreStatus() {
        return CellStatus.LoadingMoreStatus.UNKNOWN;
    }

    public View.OnClickListener loadingRetryListener() {
        return null;
    }

    public View.OnClickListener loadingMoreRetryListener() {
        return null;
    }

    /** Told when the loading-more row is shown in the given status. */
    public void onBindView(CellStatus.LoadingMoreStatus status) {
    }

    public View loadingView() {
        return null;
    }

    public View loadingFailedView() {
        return null;
    }

    public View emptyView() {
        return null;
    }

    public View loadingMoreView() {
        return null;
    }

    public View loadingMoreFailedView() {
        return null;
    }

    public void updateLoadingView(View view) {
    }

    public void updateLoadingFailedView(View view) {
    }

    public void updateLoadingEmptyView(View view) {
    }

    public void updateLoadingMoreView(View view) {
    }

    public void updateLoadingMoreFailedView(View view) {
    }
}
