package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.SparseIntArray;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.shield.adapter.TopPositionAdapter;
import com.dianping.shield.entity.CellType;

import java.util.ArrayList;

/**
 * The adapter of one piece of a page (an agent's section cell): it has no sections of its own
 * unless a subclass gives them. Adapters that add to a piece (headers and footers, dividers,
 * links, clicks) wrap another piece adapter and answer through it; what no layer sets keeps the
 * defaults here: normal rows at their own position, no dividers, section gaps or titles, default
 * links.
 */
public abstract class PieceAdapter extends MergeSectionDividerAdapter implements TopPositionAdapter {

    protected Context mContext;
    private String mappingKey;
    private AgentInterface hostAgent;
    private SectionProvider sectionProvider;
    /** The section each view type was last given out for. */
    private final SparseIntArray viewTypeSections = new SparseIntArray();

    public PieceAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }

    @Override
    public int getRowCount(int section) {
        return 0;
    }

    @Override
    public int getViewType(int section, int row) {
        return 0;
    }

    @Override
    public int getItemViewType(int section, int row) {
        int viewType = getSectionItemViewType(section, row);
        viewTypeSections.put(viewType, section);
        return viewType;
    }

    public int getSectionItemViewType(int section, int row) {
        return getViewType(section, row);
    }

    public int getSectionViewTypeCount(int section) {
        return 1;
    }

    /** The view type as the piece inside this one numbers it. */
    public int getRelativeViewType(int viewType) {
        return viewType;
    }

    /** The section a view type was last given out for; -1 for a type not given out yet. */
    public int getSectionFromViewType(int viewType) {
        return viewTypeSections.get(viewType, -1);
    }

    // binding: the list binds the outermost piece; a wrapping piece hands on to the one it wraps

    @Override
    public void bindViewHolder(BasicHolder holder, int section, int row) {
        bindHolder(holder, section, row);
    }

    public void bindHolder(BasicHolder holder, int section, int row) {
        onBindSectionViewHolder(holder, section, row);
    }

    public void onBindSectionViewHolder(BasicHolder holder, int section, int row) {
        bindViewHolder(holder, section, row);
    }

    // rows: kinds and positions

    public CellType getCellType(int section, int row) {
        return CellType.NORMAL;
    }

    public CellType getItemCellType(int section, int row) {
        return getCellType(section, row);
    }

    public CellType getSectionCellType(int section) {
        return CellType.NORMAL;
    }

    public CellType getCellTypeForViewType(int viewType) {
        return CellType.NORMAL;
    }

    public CellType getCellTypeFromViewType(int viewType) {
        return getCellTypeForViewType(viewType);
    }

    public boolean isHeaderRow(int section, int row) {
        return getCellType(section, row) == CellType.HEADER;
    }

    public boolean isFooterRow(int section, int row) {
        return getCellType(section, row) == CellType.FOOTER;
    }

    /** Whether a view type is one of the piece's own rows (not a header or footer an outer layer adds). */
    public boolean isInnerType(int viewType) {
        return getCellTypeForViewType(viewType) == CellType.NORMAL;
    }

    public boolean isValidSection(int section) {
        return section >= 0 && section < getSectionCount();
    }

    /** The (section, row) as the cell numbers it: a header is row -1, a footer row -2. */
    public Pair<Integer, Integer> getInnerPosition(int section, int row) {
        return new Pair<>(section, row);
    }

    /** The (section, row) of a list position of this piece. */
    public Pair<Integer, Integer> getSectionRowPair(int position, int oldPosition) {
        int[] sectionRow = getSectionRow(position);
        return new Pair<>(sectionRow[0], sectionRow[1]);
    }

    /** The row's position in this piece, as its id. */
    public long getItemId(int section, int row) {
        return getPosition(section, row);
    }

    public long getSectionItemId(int section, int row) {
        return getItemId(section, row);
    }

    // section gaps, titles and links

    public float getSectionHeaderHeight(int section) {
        return -1;
    }

    public float getSectionFooterHeight(int section) {
        return -1;
    }

    public Drawable getSectionHeaderDrawable(int section) {
        return null;
    }

    public Drawable getSectionFooterDrawable(int section) {
        return null;
    }

    public String getSectionTitle(int section) {
        return null;
    }

    public LinkType.Previous getPreviousLinkType(int section) {
        return getSectionPrevious(section);
    }

    public LinkType.Next getNextLinkType(int section) {
        return getSectionNext(section);
    }

    public LinkType.Previous getSectionPrevious(int section) {
        return LinkType.Previous.DEFAULT;
    }

    public LinkType.Next getSectionNext(int section) {
        return LinkType.Next.DEFAULT;
    }

    // dividers: none unless a layer gives them

    public Drawable getTopDivider(int section, int row) {
        return null;
    }

    public Drawable getBottomDivider(int section, int row) {
        return null;
    }

    public Rect getTopDividerOffset(int section, int row) {
        return null;
    }

    public Rect getBottomDividerOffset(int section, int row) {
        return null;
    }

    public DividerInfo getDividerInfo(int section, int row) {
        return null;
    }

    public Drawable getDivider(int section, int row) {
        return null;
    }

    public Drawable getCustomDivider(int section, int row) {
        return null;
    }

    public Rect getDividerPadding(int section, int row) {
        return null;
    }

    public Rect getDividerOffsetRect(int section, int row) {
        return null;
    }

    public boolean showTopDivider(int section, int row) {
        return shouldShowTopDivider(section, row);
    }

    public boolean showBottomDivider(int section, int row) {
        return shouldShowBottomDivider(section, row);
    }

    public boolean shouldShowTopDivider(int section, int row) {
        return hasTopDivider(section, row);
    }

    public boolean shouldShowBottomDivider(int section, int row) {
        return hasBottomDivider(section, row);
    }

    public boolean hasTopDivider(int section, int row) {
        return false;
    }

    public boolean hasBottomDivider(int section, int row) {
        return false;
    }

    public boolean hasSectionTopDivider(int section, int row) {
        return false;
    }

    public boolean hasSectionBottomDivider(int section, int row) {
        return false;
    }

    // what the piece belongs to

    public String getMappingKey() {
        return mappingKey;
    }

    public void setMappingKey(String key) {
        this.mappingKey = key;
    }

    public AgentInterface getHostAgent() {
        return hostAgent;
    }

    public void setHostAgent(AgentInterface agent) {
        this.hostAgent = agent;
    }

    public SectionProvider getSectionProvider() {
        return sectionProvider;
    }

    public void setSectionProvider(SectionProvider sectionProvider) {
        this.sectionProvider = sectionProvider;
    }

    @Override
    public ArrayList<TopPositionInfo> getTopPositionInfos() {
        return new ArrayList<>();
    }

    // changes of the piece's rows, told to the list

    public void onDataSetChanged() {
        notifyDataSetChanged();
    }

    public void onItemChanged(int section, int row) {
        notifyItemChanged(getPosition(section, row));
    }

    public void onItemPayloadChanged(int section, int row, Object payload) {
        notifyItemChanged(getPosition(section, row), payload);
    }

    public void onItemRangeInserted(int position, int count) {
        notifyItemRangeInserted(position, count);
    }

    public void onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onItemRangeMoved(int fromPosition, int toPosition, int count) {
        notifyDataSetChanged();
    }

    /** The list position of a (section, row) of this piece. */
    private int getPosition(int section, int row) {
        int position = row;
        for (int i = 0; i < section; i++) {
            position += getRowCount(i);
        }
        return position;
    }
}
