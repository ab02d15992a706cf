/*
 * Describes a hovering cell: hover type, default cell type, the cell's JSON display data and view
 * type.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.utils.DMConstant;

import org.json.JSONObject;

public class DynamicModuleHoverInfo {

    public DMConstant.HoverType hoverType;                 // 悬停类型
    public DMConstant.DefaultCellType cellType;            // cell类型
    public JSONObject cellInfo;                 // 对应的Cell 展示数据
    public int viewType;
}
