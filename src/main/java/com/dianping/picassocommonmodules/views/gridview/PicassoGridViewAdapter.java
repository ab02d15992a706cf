/*
 * Turns a grid model made of sections into RecyclerView rows. The constructor and updateModel
 * flatten the sections into an ItemInfo array that maps each adapter position to a section index,
 * an item index and a view type. getItemViewType, onBindViewHolder and getItemModel all read
 * through that array. Every holder is a PicassoGroupView that is refreshed by the view wrapper
 * registered for its model's type. In flow layouts, headers, footers and a trailing load-more slot
 * span the full width, and items are sized with spacing from the flow layout config; in circle
 * layout, empty placeholder slots bracket each section.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.PicassoGroupView;
import com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes.PosTan;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.PaladinResources;

import java.util.List;

public class PicassoGridViewAdapter extends RecyclerView.Adapter<PicassoGridViewAdapter.BasicViewHolder> {

  static {
    PaladinResources.register("d02219ac1f1d7f6fed329a8b6314446e");
  }

  private static final String TAG = PicassoGridViewAdapter.class.getSimpleName();
  /**
   * View types used in the position map. An item's reuseId shares this int space, so a reuseId
   * equal to one of these values is handled as that kind of row.
   */
  private final static int TYPE_HEADER_VIEW = 0xFFFE;
  private final static int TYPE_FOOTER_VIEW = 0xFFFD;
  private final static int TYPE_ITEM_VIEW = 0xFFFC;
  private final static int TYPE_NULL_VIEW = 0xFFFB;
  private final static int TYPE_LOAD_MORE = 0xFFFF;

  private GridViewModel listModel;
  private RecyclerView mRecyclerView;
  private List<PosTan> mItemPositon;
  private ItemClickListener mItemClickListener;
  private PicassoViewController pcsHost;
  private int mAnimatedItemCount;
  /**
   * Position map, rebuilt by constructItemInfo whenever the model changes. The final slot reserved
   * for loadingMoreView gets no entry from the loop.
   */
  private ItemInfo[] mItemInfo = new ItemInfo[0];

  public PicassoGridViewAdapter(PicassoViewController pcsHost, GridViewModel listModel) {
    this.pcsHost = pcsHost;
    this.listModel = listModel;
    // The map is built here so getItemViewType and binding work before any updateModel call.
    constructItemInfo();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
  }

  /**
   * Walks the sections in order. In flow layouts it emits the header (itemIndex -1), then the
   * items, then the footer (itemIndex equal to items length); in circle layout it emits a
   * placeholder before and after each section's items. Example: flow layout, section 0 with a
   * header and 3 items, section 1 with 2 items and a footer, plus loadingMoreView, gives count 8
   * and entries H(0,-1), I(0,0..2), I(1,0..1), F(1,2), with position 7 left for load-more.
   */
  private void constructItemInfo() {
    // Reset first so that a model with no sections or no rows keeps no stale entries from the
    // previous model.
    mItemInfo = new ItemInfo[0];
    int itemCount = getItemCount();
    if (itemCount > 0 && listModel.sections != null) {
      mItemInfo = new ItemInfo[itemCount];
      int index = 0;
      for (int j = 0; j < listModel.sections.length; j++) {
        GridSectionModel sectionModel = listModel.sections[j];
        if (listModel.isFlowLayout() && sectionModel.header != null) {
          mItemInfo[index++] = new ItemInfo(j, -1, TYPE_HEADER_VIEW);
        } else if (listModel.isCircleLayout()) {
          mItemInfo[index++] = new ItemInfo(j, 0, TYPE_NULL_VIEW);
        }
        for (int i = 0; sectionModel.items != null && i < sectionModel.items.length; i++) {
          // A GridItemModel's reuseId becomes its view type, so RecyclerView recycles holders only
          // among items sharing that id; other models use TYPE_ITEM_VIEW.
          mItemInfo[index++] = new ItemInfo(j, i, sectionModel.items[i] instanceof GridItemModel ? ((GridItemModel) sectionModel.items[i]).reuseId:TYPE_ITEM_VIEW);
        }
        if (listModel.isFlowLayout() && sectionModel.footer != null) {
          mItemInfo[index++] = new ItemInfo(j, sectionModel.items == null ? 0 : sectionModel.items.length, TYPE_FOOTER_VIEW);
        }else if (listModel.isCircleLayout()) {
          mItemInfo[index++] = new ItemInfo(j, 0, TYPE_NULL_VIEW);
        }
      }
    }
  }


  /**
   * Returns null for out-of-range positions and for the load-more slot, which has no entry.
   */
  public ItemInfo getItemInfo(int position) {
    return (mItemInfo != null && position >= 0 && position < mItemInfo.length) ? mItemInfo[position] : null;
  }

  @UiThread
  public void updateModel(PicassoViewController pcsHost, GridViewModel listModel, GridViewModel patchModel) {
    this.pcsHost = pcsHost;
    this.listModel = listModel;
    // The map is rebuilt before notifying, because the RecyclerView re-queries count, types and
    // bindings against the new model.
    constructItemInfo();
    notifyDataSetChanged();
  }

  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.mItemClickListener = itemClickListener;
  }

  @Keep
  @Override
  public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    FrameLayout listItemView;
    listItemView = new PicassoGroupView(parent.getContext());
    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0));
    listItemView.setLayoutParams(layoutParams);
    return new BasicViewHolder(listItemView);
  }

  @Keep
  @Override
  public int getItemViewType(int position) {
    int count = getItemCount();
    // The last position belongs to loadingMoreView when one exists outside circle layout; it is
    // checked before the array because that slot has no ItemInfo.
    if (count - 1 == position && listModel.loadingMoreView != null && !listModel.isCircleLayout()) {
      return TYPE_LOAD_MORE;
    }
    if (position < count) {
      return mItemInfo[position].itemType;
    }
    return 0;
  }

  private PicassoGridView.OnLoadMoreListener getOnLoadMoreListener() {
    // Resolves the grid view on the host by the model's viewId; returns null when the id does not
    // resolve to a PicassoGridView.
    View view = pcsHost.getViewById(listModel.viewId);
    if (view instanceof PicassoGridView) {
      PicassoGridView pcsList = (PicassoGridView) view;
      return pcsList.getOnLoadMoreListener();
    }
    return null;
  }

  private void clearOnLoadMoreListener() {
    View view = pcsHost.getViewById(listModel.viewId);
    if (view instanceof PicassoGridView) {
      PicassoGridView pcsList = (PicassoGridView) view;
      pcsList.setOnLoadMoreListener(null);
    }
  }


  @Keep
  @Override
  public void onBindViewHolder(BasicViewHolder holder, int position) {
    int itemType = getItemViewType(position);
    if (listModel.isFlowLayout()) {
      int count = getItemCount();
      PicassoModel itemModel = null;
      // The load-more listener is fired and then cleared, so rebinding this slot starts no second
      // load until the grid view is given a new listener.
      if (itemType == TYPE_LOAD_MORE) {
        itemModel = listModel.loadingMoreView;
        PicassoGridView.OnLoadMoreListener listener = getOnLoadMoreListener();
        if (listener != null) {
          listener.onLoadMore();
          clearOnLoadMoreListener();
        }
        if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
          StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams();
          layoutParams.setFullSpan(true);
        }
      } else if (itemType == TYPE_HEADER_VIEW || itemType == TYPE_FOOTER_VIEW) {
        if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
          StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams();
          layoutParams.setFullSpan(true);
        }
        itemModel = getItemModel(position);
      } else if (position < mItemInfo.length) {
        itemModel = getItemModel(position);
      }
      renderItem(holder, itemModel, position);
      // Sizing for regular items: the main-axis size is the item's own size plus spacing, and the
      // cross axis matches the parent.
      if (itemType != TYPE_HEADER_VIEW && itemType != TYPE_FOOTER_VIEW && itemType != TYPE_LOAD_MORE && holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams();
        int spanCount = listModel.flowLayoutConfig.spanCount;
        if (listModel.isVerticalFlowLayout() && itemModel != null && itemModel.height > 0) {
          layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          float height = itemModel.height;
          int spacing = 0;
          // Compares the item's row with the last row, ceil(count / spanCount) - 1. Example: count
          // 10, spanCount 3 gives last row 3, so position 9 gets the bottom inset, positions 3 to
          // 8 get rowSpacing, and positions 0 to 2 get rowSpacing plus the top inset. count
          // includes header, footer and load-more slots.
          if (position / spanCount == count / spanCount + (count % spanCount > 0 ? 1 : 0) - 1) {
            if (listModel.flowLayoutConfig.edgeInsets != null) {
              spacing = listModel.flowLayoutConfig.edgeInsets.bottom;
            }
          } else if (position >= spanCount) {
            spacing = listModel.flowLayoutConfig.rowSpacing;
          } else if (listModel.flowLayoutConfig.edgeInsets != null) {
            spacing = listModel.flowLayoutConfig.rowSpacing + listModel.flowLayoutConfig.edgeInsets.top;
          }
          // Model sizes and spacing are in dp and converted to pixels here; height 100 with
          // rowSpacing 8 requests 108dp.
          layoutParams.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spacing + height);
        } else if (listModel.isHorizontalFlowLayout() && itemModel != null && itemModel.width > 0) {
          layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
          float width = itemModel.width;
          int spacing = 0;
          if (position / spanCount == count / spanCount + (count % spanCount > 0 ? 1 : 0) - 1) {
            if (listModel.flowLayoutConfig.edgeInsets != null) {
              spacing = listModel.flowLayoutConfig.edgeInsets.right;
            }
          } else if (position >= spanCount) {
            spacing = listModel.flowLayoutConfig.columnSpacing;
          } else if (listModel.flowLayoutConfig.edgeInsets != null) {
            spacing = listModel.flowLayoutConfig.columnSpacing + listModel.flowLayoutConfig.edgeInsets.left;
          }
          layoutParams.width = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spacing + width);
        }
        // Regular items take one span; this also clears a full-span flag left on a holder that was
        // last used for a header.
        layoutParams.setFullSpan(false);
        if (mItemClickListener != null) {
          // The click listener captures the bind-time position and looks up mItemInfo when
          // clicked, reporting section and item index to mItemClickListener.
          holder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (mItemClickListener != null) {
                mItemClickListener.onItemClick(mItemInfo[position].sectionIndex, mItemInfo[position].itemIndex);
              }
            }
          });
        }
      } else if (itemType == TYPE_HEADER_VIEW || itemType == TYPE_FOOTER_VIEW || itemType == TYPE_LOAD_MORE) {
        if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
          StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams();
          if (listModel.isVerticalFlowLayout() && itemModel.height > 0) {
            float height = itemModel.height;
            int spacing = 0;
            if (itemType == TYPE_HEADER_VIEW && position == 0) {
              if (listModel.flowLayoutConfig.edgeInsets != null) {
                spacing = listModel.flowLayoutConfig.edgeInsets.top;
              }
            } else if (position == count - 1) {
              if (listModel.flowLayoutConfig.edgeInsets != null) {
                spacing = listModel.flowLayoutConfig.edgeInsets.bottom;
              }
            }
            layoutParams.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spacing + height);
          } else if (listModel.isHorizontalFlowLayout() && itemModel.width > 0) {
            float width = itemModel.width;
            int spacing = 0;
            if (itemType == TYPE_HEADER_VIEW && position == 0) {
              if (listModel.flowLayoutConfig.edgeInsets != null) {
                spacing = listModel.flowLayoutConfig.edgeInsets.left;
              }
            } else if (position == count - 1) {
              if (listModel.flowLayoutConfig.edgeInsets != null) {
                spacing = listModel.flowLayoutConfig.edgeInsets.right;
              }
            }
            layoutParams.width = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spacing + width);
          }
        }
      }
    } else {
      // Circle-layout placeholders are emptied and bound to no model.
      if (itemType == TYPE_NULL_VIEW) {
        holder.listItemView.removeAllViews();
        return;
      }
      PicassoModel itemModel = getItemModel(position);
      // Outside flow layout, rows wrap their content instead of using model sizes.
      if (holder.listItemView.getLayoutParams() != null) {
        holder.listItemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.listItemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(itemModel.type);
      if (viewWrapper != null) {
        viewWrapper.refreshView(holder.listItemView, itemModel, pcsHost.getPicassoView());
      }
      if (mItemClickListener != null) {
        holder.listItemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mItemClickListener != null) {
              mItemClickListener.onItemClick(mItemInfo[position].sectionIndex, mItemInfo[position].itemIndex);
            }
          }
        });
      }
    }
  }

  private void renderItem(BasicViewHolder holder, PicassoModel itemModel, int position) {
    // Rows whose model is null, reports isNull, or is not a GroupModel are logged and left without
    // a refresh.
    if (itemModel == null || itemModel.isNull() || !(itemModel instanceof GroupModel)) {
      Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
      return;
    }
    // A zero cross-axis size is filled from the grid's own view params: width for vertical flow,
    // height for horizontal.
    if ((itemModel.getViewParams().width == 0 && listModel.isVerticalFlowLayout())) {
      itemModel.getViewParams().width = listModel.getViewParams().width;
    } else if ((itemModel.getViewParams().height == 0 && listModel.isHorizontalFlowLayout())) {
      itemModel.getViewParams().height = listModel.getViewParams().height;
    }
    // The grid's hostId is copied onto the item before the refresh.
    itemModel.hostId = listModel.hostId;
    BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(itemModel.type);
    if (viewWrapper != null) {
      viewWrapper.refreshView(holder.listItemView, itemModel, pcsHost.getPicassoView());
    }
  }


  @Override
  public void onViewAttachedToWindow(BasicViewHolder holder) {
  }

  @Keep
  @Override
  public int getItemCount() {
    // Counting runs against the current listModel on each call; the result is not stored.
    return getItemCount(listModel);
  }

  /**
   * Header and footer count here outside circle layout; circle layout counts two slots per section
   * instead. One slot is added for loadingMoreView outside circle layout.
   */
  private int getItemCount(GridViewModel model) {
    int count = 0;
    if (model.sections != null) {
      for (GridSectionModel sectionModel : model.sections) {
        if (sectionModel.header != null || model.isCircleLayout()) {
          count++;
        }
        if (sectionModel.items != null) {
          count += sectionModel.items.length;
        }
        if (sectionModel.footer != null || model.isCircleLayout()) {
          count++;
        }
      }
    }

    if (model.loadingMoreView != null && !model.isCircleLayout()) {
      return count + 1;
    }
    return count;
  }

  /**
   * Decodes an ItemInfo. An itemIndex below zero means the header, an index inside items means
   * that item, and anything else, such as a footer's itemIndex equal to items length, means the
   * footer. The position must have an entry; the load-more slot has none.
   */
  private PicassoModel getItemModel(int position) {
    ItemInfo itemInfo = mItemInfo[position];
    if (itemInfo.itemIndex < 0) {
      return listModel.sections[itemInfo.sectionIndex].header;
    } else if (listModel.sections[itemInfo.sectionIndex].items != null && itemInfo.itemIndex < listModel.sections[itemInfo.sectionIndex].items.length) {
      return listModel.sections[itemInfo.sectionIndex].items[itemInfo.itemIndex];
    } else {
      return listModel.sections[itemInfo.sectionIndex].footer;
    }
  }

  /**
   * Stores each item in the grid view's cache under key i + sectionIndex, overwriting any earlier
   * value at that key.
   */
  private void pushToItemCache(PicassoModel[] items, int sectionIndex) {
    if (items == null || items.length == 0) {
      return;
    }
    for (int i = 0; i < items.length; i++) {
      getCachedItem().put(i + sectionIndex, items[i]);
    }
  }

  @NonNull
  private SparseArray<PicassoModel> getCachedItem() {
    // When the grid view is not found, a new empty array is returned on each call, so puts made
    // into it are not kept.
    View view = pcsHost.getViewById(listModel.viewId);
    if (view != null && view instanceof PicassoGridView) {
      PicassoGridView listView = (PicassoGridView) view;
      return listView.getCachedItems();
    }
    return new SparseArray<>();
  }

  public void notifyUpdateView() {
    // Marks every current row as changed so bound holders rebind without any insert or remove
    // notifications.
    notifyItemRangeChanged(0, getItemCount());
  }

  /**
   * Wraps the PicassoGroupView root. The private constructor limits creation to this adapter.
   */
  public static class BasicViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout listItemView;

    private BasicViewHolder(FrameLayout v) {
      super(v);
      listItemView = v;
    }

  }

  public interface ItemClickListener {
    public void onItemClick(int sectionIndex, int index);
  }

  /**
   * One row of the position map. itemIndex is -1 for a header, items length for a footer and 0 for
   * circle placeholders; itemType is a TYPE constant or the item's reuseId.
   */
  public static class ItemInfo {
    int sectionIndex;
    int itemIndex;
    int itemType;

    public ItemInfo(int sectionIndex, int itemIndex, int itemType) {
      this.sectionIndex = sectionIndex;
      this.itemIndex = itemIndex;
      this.itemType = itemType;
    }
  }
}
