/*
 * Callback that receives the list of coordinate results when a locate finishes.
 */
package com.dianping.serviceimpl.location.impl284.locate;

import com.dianping.serviceimpl.location.impl284.model.CoordModel;

import java.util.List;

public interface LocateListener {
    void onLocateFinish(List<CoordModel> coordModelList);
}
