/*
 * Builds and refreshes one section of a dynamic list module from the JSON in sectionInfo. Each
 * update turns the header, the footer and the cellInfos entries into cell items, reusing earlier
 * body cells matched by identifier, and collects the view items that each cell reports for the new
 * data. A ReuseIdentifierManager must be set first; it gives every cell a view type and records
 * bottom-hover cells. The identifier map from one update is the reuse source for the next and is
 * replaced at the end of each update. updateViewAfterCompute works on the background view and mask
 * item that an update creates.
 */
package com.dianping.shield.dynamic.items;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.dppos.R;
import com.dianping.shield.dynamic.objects.DynamicModuleHoverInfo;
import com.dianping.shield.dynamic.protocols.IDynamicModuleCellItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicModuleSectionItem implements Cloneable{

  protected HoloAgent mHoloAgent;
  /**
   * Gives out view types and stores hover info; it must be set through setReuseIdentifierManager
   * before any update, because the update paths call it directly.
   */
  protected ReuseIdentifierManager mReuseIdentifierManager;


  public DynamicModuleSectionItem(HoloAgent agent) {
    this.mHoloAgent = agent;
    // Starting empty means the first update finds nothing to reuse and builds every body cell
    // fresh.
    cellItemMap = new HashMap<>();
  }

  /**
   * Must be set before an update, which reads headerCellInfo, footerCellInfo, cellInfos and
   * backgroundViewInfo from it.
   */
  public JSONObject sectionInfo;
  /**
   * Ordered body cells from the last update, without header and footer; each update replaces it
   * with a new list.
   */
  public List<IDynamicModuleCellItem> cellItemList;

  public IDynamicModuleCellItem headerCellItem;
  public IDynamicModuleCellItem footerCellItem;
  public Drawable headerBackgroundColor;
  public Drawable footerBackgroundColor;

  public String sectionIndexTitle;

  public DMWrapperView sectionBackgroundView;

  public int linkType;
  public float sectionHeaderHeight;
  public float sectionFooterHeight;
  public int backgroundViewHeight;

  /**
   * Background mask item created by the last update whose sectionInfo had backgroundViewInfo.
   */
  public DynamicModuleBgMaskViewItem viewItem;

  /**
   * Non-empty cell identifiers mapped to body cells from the last update; the next update reads it
   * as its reuse pool and then swaps in the map it built.
   */
  protected Map<String, IDynamicModuleCellItem> cellItemMap;


  /**
   * Acts only when the section has backgroundViewInfo and a background view was inflated; it binds
   * the mask item to that view and copies the item's input height into backgroundViewHeight.
   */
  public void updateViewAfterCompute() {
    if (sectionInfo.has("backgroundViewInfo") && sectionBackgroundView != null) {
      viewItem.update(sectionBackgroundView);
      backgroundViewHeight = viewItem.getViewItemData().viewData.getInputHeight();
    }
  }

  /**
   * Returns changed view items in this order: header, footer, body cells, then the background mask
   * item. Body cells go into a fresh map while the old cellItemMap is still read for reuse, so an
   * identifier that leaves cellInfos drops out of the map.
   */
  public List<IDynamicModuleViewItem> updateSectionItemAndGetDiffViewItems() {

    cellItemList = new ArrayList<>();
    HashMap<String, IDynamicModuleCellItem> keyCellMap = new HashMap<>();
    List<IDynamicModuleViewItem> viewItems = new ArrayList<>();

    addSectionHeader(viewItems);
    addSectionFooter(viewItems);

    viewItems.addAll(updateSectionNormalItemAndGetDiffViewItems(keyCellMap));
    viewItems.addAll(updateSectionWaterFallItemAndGetDiffViewItems(keyCellMap));

    //背景MaskView
    if (sectionInfo.has("backgroundViewInfo")) {
      //增加MaskView
      viewItem = new DynamicModuleBgMaskViewItem(mHoloAgent);
      JSONObject viewInfo = sectionInfo.optJSONObject("backgroundViewInfo");
      viewItem.setViewInfo(viewInfo);
      // A new background view is inflated on every update that has backgroundViewInfo, and
      // updateViewAfterCompute later binds the mask item to it.
      sectionBackgroundView = (DMWrapperView) LayoutInflater.from(mHoloAgent.getContext()).inflate(b.a(R.layout.pm_picasso_dialog), null);
      viewItems.add(viewItem);
    }
    // Swapping only here keeps the previous map readable as the reuse source while the loop above
    // runs.
    cellItemMap = keyCellMap;
    return viewItems;
  }

  /**
   * New identifier mappings go into the parameter, while this.cellItemMap, the previous update's
   * map, is the one read for reuse; passing the field itself would mix old and new entries.
   * Entries of cellInfos that are not JSON objects are skipped and produce no cell.
   */
  public List<IDynamicModuleViewItem> updateSectionNormalItemAndGetDiffViewItems(Map<String, IDynamicModuleCellItem> cellItemMap) {
    List<IDynamicModuleViewItem> viewItems = new ArrayList<>();
    //计算ListView
    JSONArray cellInfos = sectionInfo.optJSONArray("cellInfos");
    if (cellInfos == null || cellInfos.length() == 0) {
      return viewItems;
    } else {
      for (int j = 0; j < cellInfos.length(); j++) {
        JSONObject cellInfo = cellInfos.optJSONObject(j);
        int cellType;
        if (null != cellInfo) {
          String identifier = cellInfo.optString("identifier");
          cellType = cellInfo.optInt("type");
          // The raw type is adjusted by scrollStyle, and the adjusted value picks both the cell
          // class and the view type.
          cellType = DMUtils.changeCellType(cellType, cellInfo.optInt("scrollStyle"));
          IDynamicModuleCellItem cellItem = null;
          if (!TextUtils.isEmpty(identifier)) {
            cellItem = this.cellItemMap.get(identifier);
            cellItem = cellItem != null ? cellItem.cloneCell() : null;
          }
          // A cell is reused only when the identifier is non-empty, a cell was stored under it
          // last time, and its clone still accepts the new cellInfo; otherwise a new cell is built
          // by type.
          if (cellItem == null || !cellItem.isAccordWithCellInfo(cellInfo)) {
            cellItem = createCellItemForCellInfo(cellType, cellInfo);
          }

          // The cell's view items for the new cellInfo are appended in cell order.
          List<IDynamicModuleViewItem> cellViewItems = cellItem.diffViewItemsForCellInfo(cellInfo);

          viewItems.addAll(cellViewItems);

          // 赋值viewType
          String reuseIdentifier = cellInfo.optString("reuseIdentifier");
          // An empty reuseIdentifier makes the manager derive one from the identifier, or from a
          // counter when both are empty.
          int viewType = mReuseIdentifierManager.saveCellReuseIdentifier(cellInfo.optString("identifier"), reuseIdentifier, cellType);

          // Hover is on for hover-top cells and for tab cells whose enableHover is true. The flag
          // is written on every pass, so a reused cell loses hover once its data stops asking for
          // it.
          if (DMConstant.DynamicModuleCellType.DynamicModuleCellTypeHoverTop.ordinal() == cellInfo.optInt("type") ||
              (DMConstant.DynamicModuleCellType.DynamicModuleCellTypeTab.ordinal() == cellInfo.optInt("type") &&
                  cellInfo.optBoolean("enableHover"))) {
            cellItem.getCellItemData().isHover = true;
          } else {
            cellItem.getCellItemData().isHover = false;
          }

          cellItem.getCellItemData().viewType = viewType;
          cellItemList.add(cellItem);
          // A cell without an identifier still goes into cellItemList, but the next update cannot
          // reuse it.
          if (!TextUtils.isEmpty(identifier)) {
            cellItemMap.put(identifier, cellItem);
          }


          // A bottom-hover cell also registers its info with the manager as a CELL, under the view
          // type just assigned.
          if (cellType == DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal()) {
            saveHoverInfo(DMConstant.HoverType.BOTTOM, cellInfo, viewType, DMConstant.DefaultCellType.CELL);
          }
        }
      }
    }
    return viewItems;
  }

  /**
   * In this class it returns a new empty list and adds nothing to the map passed in.
   */
  public List<IDynamicModuleViewItem> updateSectionWaterFallItemAndGetDiffViewItems(Map<String, IDynamicModuleCellItem> keyCellMap) {
    List<IDynamicModuleViewItem> viewItems = new ArrayList<>();
    return viewItems;
  }

  private void addSectionHeader(List<IDynamicModuleViewItem> viewItems) {
    addSectionHeaderOrFooter(viewItems, headerCellItem, "headerCellInfo");
  }

  private void addSectionFooter(List<IDynamicModuleViewItem> viewItems) {
    addSectionHeaderOrFooter(viewItems, footerCellItem, "footerCellInfo");
  }

  /**
   * Header and footer share this path; key decides which field is cleared or set and which reuse
   * method gives the view type. With no JSON under key, the matching field becomes null and
   * nothing is added. Unlike body cells, the previous header or footer is reused without cloneCell
   * when it still accepts the new info.
   */
  private void addSectionHeaderOrFooter(List<IDynamicModuleViewItem> viewItems, IDynamicModuleCellItem sectionCellItem, String key) {
    int cellType;
    JSONObject headerFooterCellInfo = sectionInfo.optJSONObject(key);
    if (headerFooterCellInfo == null) {
      if ("headerCellInfo".equals(key)) {
        headerCellItem = null;
      } else if ("footerCellInfo".equals(key)) {
        footerCellItem = null;
      }
      return;
    }

    cellType = headerFooterCellInfo.optInt("type");
    cellType = DMUtils.changeCellType(cellType, headerFooterCellInfo.optInt("scrollStyle"));
    if (sectionCellItem == null || !sectionCellItem.isAccordWithCellInfo(headerFooterCellInfo)) {
      sectionCellItem = createCellItemForCellInfo(cellType, headerFooterCellInfo);
    }

    List<IDynamicModuleViewItem> headerViewItems = sectionCellItem.diffViewItemsForCellInfo(headerFooterCellInfo);

    viewItems.addAll(headerViewItems);

    // 赋值viewType
    int viewType = 0;
    if ("headerCellInfo".equals(key)) {
      // Identifier and reuseIdentifier are read from the cell item's getCellInfo, not from
      // headerFooterCellInfo as in the body loop.
      viewType = mReuseIdentifierManager.saveHeaderReuseIdentifier(sectionCellItem.getCellInfo().optString("identifier"), sectionCellItem.getCellInfo().optString("reuseIdentifier"), cellType);

      if (DMConstant.DynamicModuleCellType.DynamicModuleCellTypeHoverTop.ordinal() == headerFooterCellInfo.optInt("type") ||
          (DMConstant.DynamicModuleCellType.DynamicModuleCellTypeTab.ordinal() == headerFooterCellInfo.optInt("type") &&
              headerFooterCellInfo.optBoolean("enableHover"))) {
        sectionCellItem.getCellItemData().isHover = true;
      } else {
        sectionCellItem.getCellItemData().isHover = false;
      }

      sectionCellItem.getCellItemData().viewType = viewType;
      headerCellItem = sectionCellItem;

      if (cellType == DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal()) {
        saveHoverInfo(DMConstant.HoverType.BOTTOM, headerFooterCellInfo, sectionCellItem.getCellItemData().viewType, DMConstant.DefaultCellType.HEADER);
      }

    } else if ("footerCellInfo".equals(key)) {
      viewType = mReuseIdentifierManager.saveFooterReuseIdentifier(sectionCellItem.getCellInfo().optString("identifier"), sectionCellItem.getCellInfo().optString("reuseIdentifier"), cellType);
      if (DMConstant.DynamicModuleCellType.DynamicModuleCellTypeHoverTop.ordinal() == headerFooterCellInfo.optInt("type") ||
          (DMConstant.DynamicModuleCellType.DynamicModuleCellTypeTab.ordinal() == headerFooterCellInfo.optInt("type") &&
              headerFooterCellInfo.optBoolean("enableHover"))) {
        sectionCellItem.getCellItemData().isHover = true;
      } else {
        sectionCellItem.getCellItemData().isHover = false;
      }
      sectionCellItem.getCellItemData().viewType = viewType;
      footerCellItem = sectionCellItem;

      if (cellType == DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal()) {
        saveHoverInfo(DMConstant.HoverType.BOTTOM, headerFooterCellInfo, sectionCellItem.getCellItemData().viewType, DMConstant.DefaultCellType.FOOTER);
      }
    }
  }

  /**
   * The header and footer are never removed here. A body cell is taken out of the list and out of
   * every identifier entry holding that same object, compared with ==, and then the agent
   * refreshes its cells.
   */
  public void deleteCellItem(IDynamicModuleCellItem cellItem, int section, int row) {

    if (cellItem != headerCellItem && cellItem != footerCellItem) {
      cellItemList.remove(cellItem);
      // Removing through the iterator lets entries go while the key set is being walked, which a
      // direct map remove inside the loop would not allow.
      Iterator<String> identifiers = cellItemMap.keySet().iterator();
      while (identifiers.hasNext()) {
        String identifier = identifiers.next();
        if (cellItemMap.get(identifier) == cellItem) {
          identifiers.remove();
        }
      }
      mHoloAgent.updateAgentCell();
    }
  }

  /**
   * Puts hover type, cell JSON, view type and cell kind into one object for the manager.
   */
  private void saveHoverInfo(DMConstant.HoverType hoverType, JSONObject cellInfo, int viewType, DMConstant.DefaultCellType defaultCellType) {
    DynamicModuleHoverInfo hoverInfo = new DynamicModuleHoverInfo();
    hoverInfo.hoverType = hoverType;
    hoverInfo.cellInfo = cellInfo;
    hoverInfo.viewType = viewType;
    hoverInfo.cellType = defaultCellType;

    mReuseIdentifierManager.saveHoverInfo(hoverInfo);
  }

  /**
   * Chooses the cell class by the adjusted type and falls back to a normal cell, which is the only
   * kind handed this section; the cell gets cellInfo before it is returned.
   */
  private IDynamicModuleCellItem createCellItemForCellInfo(int cellType, JSONObject cellInfo) {
    IDynamicModuleCellItem cellItem;
    if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeGrid.ordinal() == cellType) {
      cellItem = new DynamicModuleGridCellItem(mHoloAgent);
    } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeTab.ordinal() == cellType) {
      cellItem = new DynamicModuleTabCellItem(mHoloAgent);
    } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverTop.ordinal() == cellType) {
      cellItem = new DynamicModuleHoverTopCellItem(mHoloAgent);
    } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal() == cellType) {
      cellItem = new DynamicModuleHoverBottomCellItem(mHoloAgent);
    } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollNormal.ordinal() == cellType) {
      cellItem = new DynamicModuleScrollCellItem(mHoloAgent);
    } else if (DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollViewPager.ordinal() == cellType) {
      cellItem = new DynamicModulePagerCellItem(mHoloAgent);
    } else {
      cellItem = new DynamicModuleNormalCellItem(mHoloAgent, this);
    }
    cellItem.setCellInfo(cellInfo);
    return cellItem;
  }

  /**
   * Searches body cells in list order, then the header, then the footer, and returns the first
   * match or null. cellItemList must not be null, so an update must have run first.
   */
  public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
    IDynamicModuleViewItem viewItem = null;
    for (IDynamicModuleCellItem cellItem : cellItemList) {
      viewItem = cellItem.findPicassoViewItemByIdentifier(identifier);
      if (viewItem != null) {
        return viewItem;
      }
    }
    viewItem = headerCellItem != null ? headerCellItem.findPicassoViewItemByIdentifier(identifier) : null;
    return viewItem != null ? viewItem : footerCellItem != null ? footerCellItem.findPicassoViewItemByIdentifier(identifier) : null;
  }

  public void setReuseIdentifierManager(ReuseIdentifierManager reuseIdentifierManager) {
    this.mReuseIdentifierManager = reuseIdentifierManager;
  }

  /**
   * Each save method turns a cell's identifier, reuse identifier and cell type into the integer
   * view type it returns; saveHoverInfo records hover cells.
   */
  public interface ReuseIdentifierManager {
    public int saveCellReuseIdentifier(String identifier, String reuseIdentifier, int cellType);

    public int saveHeaderReuseIdentifier(String identifier, String reuseIdentifier, int cellType);

    public int saveFooterReuseIdentifier(String identifier, String reuseIdentifier, int cellType);

    public void saveHoverInfo(DynamicModuleHoverInfo hoverInfo);

  }


  /**
   * Object.clone copies the fields one by one, so sectionInfo, the background view and the other
   * plain fields stay shared with the original. Header, footer, the body list and the map get new
   * containers filled with cloneCell results. Normal cells, and waterfall cells when the copy is a
   * waterfall section, are pointed at the copy. On CloneNotSupportedException the trace is printed
   * and null is returned.
   */
  @Override
  public Object clone() {
    DynamicModuleSectionItem cloned = null;
    try {
      cloned = (DynamicModuleSectionItem) super.clone();
      if (headerCellItem != null) {
        cloned.headerCellItem = headerCellItem.cloneCell();
      }
      if (footerCellItem != null) {
        cloned.footerCellItem = footerCellItem.cloneCell();
      }
      List<IDynamicModuleCellItem> cellItemList = new ArrayList<>();
      if (this.cellItemList != null && this.cellItemList.size() > 0) {
        for (IDynamicModuleCellItem cellItem : this.cellItemList) {
          IDynamicModuleCellItem clonedCellItem = cellItem.cloneCell();
          if (clonedCellItem instanceof DynamicModuleNormalCellItem) {
            ((DynamicModuleNormalCellItem) clonedCellItem).setCurrentSection(cloned);
          } else if (clonedCellItem instanceof DynamicModuleWaterFallCellItem && cloned instanceof DynamicModuleWaterFallSectionItem) {
            ((DynamicModuleWaterFallCellItem) clonedCellItem).setCurrentSection((DynamicModuleWaterFallSectionItem) cloned);
          }
          cellItemList.add(clonedCellItem);
        }
      }
      cloned.cellItemList = cellItemList;
      Map<String, IDynamicModuleCellItem> cellItemMap = new HashMap<>();
      if (this.cellItemMap != null && this.cellItemMap.size() > 0) {
        for (String identifier : this.cellItemMap.keySet()) {
          IDynamicModuleCellItem cellItem = this.cellItemMap.get(identifier);
          IDynamicModuleCellItem clonedCellItem = cellItem.cloneCell();
          if (clonedCellItem instanceof DynamicModuleNormalCellItem) {
            ((DynamicModuleNormalCellItem) clonedCellItem).setCurrentSection(cloned);
          } else if (clonedCellItem instanceof DynamicModuleWaterFallCellItem && cloned instanceof DynamicModuleWaterFallSectionItem) {
            ((DynamicModuleWaterFallCellItem) clonedCellItem).setCurrentSection((DynamicModuleWaterFallSectionItem) cloned);
          }
          cellItemMap.put(identifier, clonedCellItem);
        }
      }
      cloned.cellItemMap = cellItemMap;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return cloned;
  }
}
