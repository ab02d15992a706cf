package com.dianping.agentsdk.manager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.adapter.ExtraCellPieceAdapter;
import com.dianping.agentsdk.adapter.RowClickAdapter;
import com.dianping.agentsdk.adapter.RowLongClickAdapter;
import com.dianping.agentsdk.adapter.SectionPieceAdapter;
import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.CellProvider;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.framework.ItemLongClickProvider;
import com.dianping.agentsdk.framework.LoadingMoreInterface;
import com.dianping.agentsdk.framework.LoadingStatusInterface;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;
import com.dianping.shield.viewcell.BaseViewCell;

import java.util.HashMap;

/**
 * The cell manager of a page whose agents' section cells are recycler lists: each agent's cell is a
 * list in the agent's slot, through the piece adapters for what the cell provides, with the cell's
 * loading, failed or empty view in its place and its loading-more row after it. It also keeps,
 * for each agent (by host name), the view types and cell types that the agent's cells gave their
 * reuse identifiers, for cells, headers and footers, so that every struct the agent paints shares
 * them.
 */
public class SectionRecyclerCellManager implements CellManagerInterface<ViewGroup> {

    private final Fragment page;
    private final HashMap<String, ViewGroup> slots = new HashMap<String, ViewGroup>();
    private final HashMap<String, HashMap<String, Integer>[]> reuseMaps = new HashMap<String, HashMap<String, Integer>[]>();

    private static final int CELL_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int FOOTER_VIEW_TYPE = 2;
    private static final int CELL_CELL_TYPE = 3;
    private static final int HEADER_CELL_TYPE = 4;
    private static final int FOOTER_CELL_TYPE = 5;

    /** The manager of the page this fragment shows. */
    public SectionRecyclerCellManager(Fragment page) {
        this.page = page;
    }

    @Override
    public void addAgentCell(AgentInterface agent, ViewGroup slot) {
        slots.put(agent.getHostName(), slot);
    }

    @Override
    public void updateAgentCell(AgentInterface agent) {
        ViewGroup slot = agent == null ? null : slots.get(agent.getHostName());
        SectionProvider cell = agent == null ? null : agent.getSectionCellInterface();
        if (slot == null || cell == null) {
            return;
        }
        if (slot.getChildCount() > 0 && slot.getChildAt(0) instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) slot.getChildAt(0);
            list.getAdapter().notifyDataSetChanged();
            updateStatusViews(slot, list, cell);
            return;
        }
        final Context context = page.getContext();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context) {
            /**
             * A row that fills its parent fills the page (the page's height, or the screen's
             * before the page is laid out), as it does where the whole page is one list.
             */
            @Override
            public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null || params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    super.measureChildWithMargins(child, widthUsed, heightUsed);
                    return;
                }
                View view = page.getView();
                int height = view != null && view.getHeight() > 0 ? view.getHeight()
                        : context.getResources().getDisplayMetrics().heightPixels;
                child.measure(View.MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight() - widthUsed, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            }
        });
        list.setAdapter(createPieceAdapter(context, cell));
        slot.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateStatusViews(slot, list, cell);
    }

    /**
     * The cell's status as its views show it, made again from the cell each time: while it loads,
     * failed to or found nothing, the loading, failed (a tap retries) or empty view stands in place
     * of its sections; while more rows load, or loading them failed, the loading-more (or failed,
     * a tap retries) row follows its sections, and the cell is told the status that row shows.
     */
    private void updateStatusViews(ViewGroup slot, RecyclerView list, SectionProvider cell) {
        for (int i = slot.getChildCount() - 1; i >= 0; i--) {
            if (slot.getChildAt(i) != list) {
                slot.removeViewAt(i);
            }
        }
        if (!(cell instanceof LoadingAndLoadingMoreCreator)) {
            list.setVisibility(View.VISIBLE);
            return;
        }
        LoadingAndLoadingMoreCreator creator = (LoadingAndLoadingMoreCreator) cell;
        BaseViewCell viewCell = cell instanceof BaseViewCell ? (BaseViewCell) cell : null;
        View statusView = null;
        CellStatus.LoadingStatus status = cell instanceof LoadingStatusInterface
                ? ((LoadingStatusInterface) cell).loadingStatus() : CellStatus.LoadingStatus.UNKNOWN;
        if (status == CellStatus.LoadingStatus.LOADING) {
            statusView = creator.loadingView();
            if (statusView != null && viewCell != null) {
                viewCell.updateLoadingView(statusView);
            }
        } else if (status == CellStatus.LoadingStatus.FAILED) {
            statusView = creator.loadingFailedView();
            if (statusView != null) {
                View.OnClickListener retry = ((LoadingStatusInterface) cell).loadingRetryListener();
                if (retry != null) {
                    statusView.setOnClickListener(retry);
                }
                if (viewCell != null) {
                    viewCell.updateLoadingFailedView(statusView);
                }
            }
        } else if (status == CellStatus.LoadingStatus.EMPTY) {
            statusView = creator.emptyView();
            if (statusView != null && viewCell != null) {
                viewCell.updateLoadingEmptyView(statusView);
            }
        }
        if (status != CellStatus.LoadingStatus.UNKNOWN) {
            list.setVisibility(View.GONE);
            if (statusView != null) {
                slot.addView(statusView);
            }
            return;
        }
        list.setVisibility(View.VISIBLE);

        CellStatus.LoadingMoreStatus moreStatus = cell instanceof LoadingMoreInterface
                ? ((LoadingMoreInterface) cell).loadingMoreStatus() : CellStatus.LoadingMoreStatus.UNKNOWN;
        View moreView = null;
        if (moreStatus == CellStatus.LoadingMoreStatus.LOADING) {
            moreView = creator.loadingMoreView();
            if (moreView != null && viewCell != null) {
                viewCell.updateLoadingMoreView(moreView);
            }
        } else if (moreStatus == CellStatus.LoadingMoreStatus.FAILED) {
            moreView = creator.loadingMoreFailedView();
            if (moreView != null) {
                View.OnClickListener retry = ((LoadingMoreInterface) cell).loadingMoreRetryListener();
                if (retry != null) {
                    moreView.setOnClickListener(retry);
                }
                if (viewCell != null) {
                    viewCell.updateLoadingMoreFailedView(moreView);
                }
            }
        }
        if (moreView != null) {
            slot.addView(moreView);
            ((LoadingMoreInterface) cell).onBindView(moreStatus);
        }
    }

    /**
     * The adapter of an agent's cell: its sections, with a layer for each thing the cell provides
     * (row taps and long presses, then section headers and footers around them).
     */
    private PieceAdapter createPieceAdapter(Context context, SectionProvider cell) {
        PieceAdapter adapter = new SectionPieceAdapter(context, cell);
        if (cell instanceof ItemClickProvider) {
            adapter = new RowClickAdapter(context, adapter, (ItemClickProvider) cell);
        }
        if (cell instanceof ItemLongClickProvider) {
            adapter = new RowLongClickAdapter(context, adapter, (ItemLongClickProvider) cell);
        }
        if (cell instanceof CellProvider) {
            adapter = new ExtraCellPieceAdapter(context, adapter, (CellProvider) cell);
        }
        return adapter;
    }

    /** The agents' places and their reuse identifiers go; the page lays its agents out anew. */
    @Override
    public void removeAllCells() {
        slots.clear();
        reuseMaps.clear();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Integer> reuseMap(String hostName, int kind) {
        HashMap<String, Integer>[] maps = reuseMaps.get(hostName);
        if (maps == null) {
            maps = new HashMap[6];
            for (int i = 0; i < maps.length; i++) {
                maps[i] = new HashMap<String, Integer>();
            }
            reuseMaps.put(hostName, maps);
        }
        return maps[kind];
    }

    /** The agent's cells' reuse identifiers and the view types they were given. */
    public HashMap<String, Integer> getReuseIdentifierMap(String hostName) {
        return reuseMap(hostName, CELL_VIEW_TYPE);
    }

    public HashMap<String, Integer> getReuseIdentifierMapForHeader(String hostName) {
        return reuseMap(hostName, HEADER_VIEW_TYPE);
    }

    public HashMap<String, Integer> getReuseIdentifierMapForFooter(String hostName) {
        return reuseMap(hostName, FOOTER_VIEW_TYPE);
    }

    /** The agent's cells' reuse identifiers and the cell types (kinds of cell) they were given. */
    public HashMap<String, Integer> getCellTypeMap(String hostName) {
        return reuseMap(hostName, CELL_CELL_TYPE);
    }

    public HashMap<String, Integer> getCellTypeMapForHeader(String hostName) {
        return reuseMap(hostName, HEADER_CELL_TYPE);
    }

    public HashMap<String, Integer> getCellTypeMapForFooter(String hostName) {
        return reuseMap(hostName, FOOTER_CELL_TYPE);
    }
}
