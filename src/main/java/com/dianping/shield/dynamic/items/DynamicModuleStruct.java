/*
 * Holds the state of a dynamic module: its sections, loading and hover view items, and six maps
 * passed to the constructor that link reuse identifiers to view types and cell types for body
 * cells, headers and footers. The three save methods have the same signatures as
 * DynamicModuleSectionItem.ReuseIdentifierManager. Each save derives a reuse identifier when none
 * is given, records its cell type and returns a view type that stays fixed for that identifier.
 * getCellType goes the other way, from view type back to cell type. Hover info is stored under a
 * string key built from hover type, cell kind and view type.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.shield.dynamic.objects.DynamicModuleHoverInfo;
import com.dianping.shield.dynamic.utils.DMConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DynamicModuleStruct {

  public boolean enableOnScreenNotice = false;

  public List<DynamicModuleSectionItem> sectionItemList;
  /**
   * Each new view type is the map's size when the entry is added, so view types run 0, 1, 2 and on
   * within each map while entries are only added.
   */
  public Map<String, Integer> mapCellReuseIdentifierViewType;
  public Map<String, Integer> mapHeaderReuseIdentifierViewType;
  public Map<String, Integer> mapFooterReuseIdentifierViewType;

  /**
   * Holds the latest cell type saved for each reuse identifier; every save overwrites it.
   */
  public Map<String, Integer> mapCellReuseIdentifierCellType;
  public Map<String, Integer> mapHeaderReuseIdentifierCellType;
  public Map<String, Integer> mapFooterReuseIdentifierCellType;

  public JSONObject moduleInfo;

  public DynamicModuleCommonLoadingViewItem loadingViewItem;
  public DynamicModuleCommonLoadingViewItem failedViewItem;
  public DynamicModuleCommonLoadingViewItem emptyViewItem;
  public DynamicModuleCommonLoadingViewItem loadingMoreViewItem;
  public DynamicModuleCommonLoadingViewItem loadingMoreFailedViewItem;

  public CellStatus.LoadingStatus loadingStatus;
  public CellStatus.LoadingMoreStatus loadingMoreStatus;

  public DynamicModuleHoverViewItem hoverViewItem;
  public DynamicModulePopViewItem popViewItem;

  /**
   * 存放当前结构所有sectionItem
   */
  public Map<String, DynamicModuleSectionItem> sectionItemMap;

  /**
   * 存放当前结构中头部悬停，尾部悬停的信息
   */
  public Map<String, DynamicModuleHoverInfo> typeHoveInfoMap;

  /**
   * Set by saveHoverInfo from the most recent cellInfo with a non-empty callback; an empty value
   * leaves the earlier one in place.
   */
  public String hoverStatusChangedCallBack;
  /**
   * Every stored hover info overwrites this; the last one saved wins, and it is false when its
   * cellInfo lacks the key.
   */
  public boolean autoStopHover;

  /**
   * The maps are stored as given, not copied, so other holders of the same maps see the entries
   * added here.
   */
  public DynamicModuleStruct(Map<String, Integer> mapCellReuseIdentifierViewType,
                             Map<String, Integer> mapHeaderReuseIdentifierViewType,
                             Map<String, Integer> mapFooterReuseIdentifierViewType,
                             Map<String, Integer> mapCellReuseIdentifierCellType,
                             Map<String, Integer> mapHeaderReuseIdentifierCellType,
                             Map<String, Integer> mapFooterReuseIdentifierCellType) {

    this.mapCellReuseIdentifierViewType = mapCellReuseIdentifierViewType;
    this.mapHeaderReuseIdentifierViewType = mapHeaderReuseIdentifierViewType;
    this.mapFooterReuseIdentifierViewType = mapFooterReuseIdentifierViewType;

    this.mapCellReuseIdentifierCellType = mapCellReuseIdentifierCellType;
    this.mapHeaderReuseIdentifierCellType = mapHeaderReuseIdentifierCellType;
    this.mapFooterReuseIdentifierCellType = mapFooterReuseIdentifierCellType;

    sectionItemMap = new HashMap<>();
    typeHoveInfoMap = new HashMap<>();

  }

  /**
   * Derived reuse identifiers start with these prefixes; AUTO_INCREMENT is added when both
   * identifier and reuseIdentifier are empty.
   */
  static final String PREFIX_AUTO_INCREMENT = "AUTO_INCREMENT";
  static final String PREFIX_REUSE_IDENTIFIER = "Android_RI_";
  static final String PREFIX_HEADER_REUSE_IDENTIFIER = "Android_Header_RI_";
  static final String PREFIX_FOOTER_REUSE_IDENTIFIER = "Android_Footer_RI_";

  /**
   * Example: with three entries, an empty reuseIdentifier and empty identifier give
   * "Android_RI_AUTO_INCREMENT3", which is new, so it gets view type 3 and the map grows to four.
   * Identifier "x" with no reuseIdentifier gives "Android_RI_x", so repeat calls return the same
   * view type.
   */
  public int saveCellReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
    if (TextUtils.isEmpty(reuseIdentifier)) {
      if (TextUtils.isEmpty(identifier)) {
        reuseIdentifier = PREFIX_REUSE_IDENTIFIER + PREFIX_AUTO_INCREMENT + mapCellReuseIdentifierViewType.size();
      } else {
        reuseIdentifier = PREFIX_REUSE_IDENTIFIER + identifier;
      }
    }

    // Written before the lookup, so a known identifier saved with a new cell type changes its cell
    // type but keeps its old view type.
    mapCellReuseIdentifierCellType.put(reuseIdentifier, cellType);

    if (mapCellReuseIdentifierViewType.get(reuseIdentifier) != null) {
      return mapCellReuseIdentifierViewType.get(reuseIdentifier);
    } else {
      int newViewType = mapCellReuseIdentifierViewType.size();
      mapCellReuseIdentifierViewType.put(reuseIdentifier, newViewType);
      return newViewType;
    }
  }

  /**
   * Same rules as saveCellReuseIdentifier, with the header prefix and the header maps.
   */
  public int saveHeaderReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
    if (TextUtils.isEmpty(reuseIdentifier)) {
      if (TextUtils.isEmpty(identifier)) {
        reuseIdentifier = PREFIX_HEADER_REUSE_IDENTIFIER + PREFIX_AUTO_INCREMENT + mapHeaderReuseIdentifierViewType.size();
      } else {
        reuseIdentifier = PREFIX_HEADER_REUSE_IDENTIFIER + identifier;
      }
    }

    mapHeaderReuseIdentifierCellType.put(reuseIdentifier, cellType);

    if (mapHeaderReuseIdentifierViewType.get(reuseIdentifier) != null) {
      return mapHeaderReuseIdentifierViewType.get(reuseIdentifier);
    } else {
      int newViewType = mapHeaderReuseIdentifierViewType.size();
      mapHeaderReuseIdentifierViewType.put(reuseIdentifier, newViewType);
      return newViewType;
    }
  }

  /**
   * Same rules as saveCellReuseIdentifier, with the footer prefix and the footer maps.
   */
  public int saveFooterReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
    if (TextUtils.isEmpty(reuseIdentifier)) {
      if (TextUtils.isEmpty(identifier)) {
        reuseIdentifier = PREFIX_FOOTER_REUSE_IDENTIFIER + PREFIX_AUTO_INCREMENT + mapFooterReuseIdentifierViewType.size();
      } else {
        reuseIdentifier = PREFIX_FOOTER_REUSE_IDENTIFIER + identifier;
      }
    }

    mapFooterReuseIdentifierCellType.put(reuseIdentifier, cellType);

    if (mapFooterReuseIdentifierViewType.get(reuseIdentifier) != null) {
      return mapFooterReuseIdentifierViewType.get(reuseIdentifier);
    } else {
      int newViewType = mapFooterReuseIdentifierViewType.size();
      mapFooterReuseIdentifierViewType.put(reuseIdentifier, newViewType);
      return newViewType;
    }
  }

  /**
   * Finds the reuse identifier holding viewType in the matching view-type map, then reads its cell
   * type from the matching cell-type map; HEADER and FOOTER use their own maps and any other kind
   * uses the cell maps.
   */
  public int getCellType(int viewType, DMConstant.DefaultCellType defaultType) {
    int cellType;

    if (defaultType == DMConstant.DefaultCellType.HEADER) {
      cellType = mapHeaderReuseIdentifierCellType.get(getReuseIdentifierByViewType(mapHeaderReuseIdentifierViewType, viewType));
    } else if (defaultType == DMConstant.DefaultCellType.FOOTER) {
      cellType = mapFooterReuseIdentifierCellType.get(getReuseIdentifierByViewType(mapFooterReuseIdentifierViewType, viewType));
    } else {
      cellType = mapCellReuseIdentifierCellType.get(getReuseIdentifierByViewType(mapCellReuseIdentifierViewType, viewType));
    }

    return cellType;
  }

  /**
   * Linear scan that compares unboxed values and returns the first key found, or null when no key
   * holds that view type.
   */
  private String getReuseIdentifierByViewType(Map<String, Integer> map, int viewType) {
    for (String key : map.keySet()) {
      if (viewType == map.get(key)) {
        return key;
      }
    }
    return null;
  }

  /**
   * Ignored when cellType or cellInfo is null. Example key: hover type BOTTOM, kind HEADER and
   * view type 2 give "BOTTOM_HEADER_2"; a later save with the same three parts replaces it.
   */
  public void saveHoverInfo(DynamicModuleHoverInfo hoverInfo) {

    if (hoverInfo.cellType == null || hoverInfo.cellInfo == null) {
      return;
    }

    typeHoveInfoMap.put(hoverInfo.hoverType.name() + "_" + hoverInfo.cellType.name() + "_" + hoverInfo.viewType, hoverInfo);

    //设置模块中的hover信息
    if (!TextUtils.isEmpty(hoverInfo.cellInfo.optString("hoverStatusChangedCallBack"))) {
      hoverStatusChangedCallBack = hoverInfo.cellInfo.optString("hoverStatusChangedCallBack");
    }

    autoStopHover = hoverInfo.cellInfo.optBoolean("autoStopHover");
  }

  /**
   * Uses the same key format as saveHoverInfo and returns null when nothing was saved under it.
   */
  public DynamicModuleHoverInfo getHoverTopInfo(DMConstant.HoverType hoverType, int viewType, DMConstant.DefaultCellType cellType) {
    DynamicModuleHoverInfo hoverInfo = typeHoveInfoMap.get(hoverType.name() + "_" + cellType.name() + "_" + viewType);
    return hoverInfo;
  }

  /**
   * Does nothing when there is no section list; otherwise each section updates its background view
   * and height.
   */
  public void callSectionItemUpdata() {
    if (sectionItemList == null || sectionItemList.size() == 0) {
      return;
    }

    for (DynamicModuleSectionItem item : sectionItemList) {
      item.updateViewAfterCompute();
    }
  }

}
