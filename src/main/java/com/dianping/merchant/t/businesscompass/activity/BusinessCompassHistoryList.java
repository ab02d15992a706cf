/*
 * Loads a history of consumption amounts with a mapi POST and shows it in a TableView inside a
 * pull-to-refresh scroll view. Both onCreate and every pull-to-refresh call
 * getBusinessHistoryList, which resets the lists and sends the request. onRequestFinish copies the
 * response's "List" array into dpHistoryList, turns each entry into a BusinessCompassHistoryModel
 * through getHistoryModel, and builds a new adapter over the result. Callbacks are matched by
 * identity against getBusinessHistoryReq, which is nulled once handled. A failure shows the
 * response message as a toast, and both paths end the refresh spinner.
 */
package com.dianping.merchant.t.businesscompass.activity;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.businesscompass.adapter.BusinessCompassHistoryAdapter;
import com.dianping.merchant.t.businesscompass.model.BusinessCompassHistoryModel;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.widget.TableView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessCompassHistoryList extends MerchantActivity {

    TableView businessHistoryListView;
    BusinessCompassHistoryAdapter businessCompassHistoryAdapter;
    PullToRefreshScrollView scrollView;

    MApiRequest getBusinessHistoryReq;
    /**
     * Row data for the adapter; replaced by a new list on every load, so setAdapter must run
     * afterwards to hand the new list to a new adapter.
     */
    List<BusinessCompassHistoryModel> historyModelList;
    List<DPObject> dpHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businesscompass_history);
        businessHistoryListView = (TableView) findViewById(R.id.business_history_list);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.history_scrollview);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getBusinessHistoryList();
            }
        });

        getBusinessHistoryList();
    }

    /**
     * Builds a new adapter rather than notifying the old one, because the list object it should
     * show is replaced on each request.
     */
    public void setAdapter() {
        businessCompassHistoryAdapter = new BusinessCompassHistoryAdapter(historyModelList, this);
        businessHistoryListView.setAdapter(businessCompassHistoryAdapter);
    }

    /**
     * Both lists are recreated before sending, so a refresh does not append to the rows from the
     * previous response.
     */
    private void getBusinessHistoryList() {
        dpHistoryList = new ArrayList<DPObject>();
        historyModelList = new ArrayList<BusinessCompassHistoryModel>();
        getBusinessHistoryReq = mapiPost("http://api.merchant.example/transaction/revenuesummaryhistory.mp", BusinessCompassHistoryList.this, "edper", "");
        mapiService().exec(getBusinessHistoryReq, BusinessCompassHistoryList.this);
    }


    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A callback for a request that is no longer the stored one is ignored.
        if (request == getBusinessHistoryReq) {
            dismissProgressDialog();
            getBusinessHistoryReq = null;
            DPObject dpBusinessCompassHistory = (DPObject) response.result();

            // With no "List" array the adapter is still rebuilt below over the freshly emptied
            // list, so earlier rows disappear.
            if (dpBusinessCompassHistory.getArray("List") != null) {
                dpHistoryList.addAll(Arrays.asList(dpBusinessCompassHistory.getArray("List")));
                getHistoryModel(dpHistoryList);
            }
            setAdapter();
            scrollView.onRefreshComplete();

        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getBusinessHistoryReq) {
            dismissProgressDialog();
            getBusinessHistoryReq = null;
            showShortToast(response.message().content());
            scrollView.onRefreshComplete();
        }
    }


    public void getHistoryModel(List<DPObject> dpList) {

        for (DPObject dpObject : dpList) {
            BusinessCompassHistoryModel businessCompassHistoryModel = new BusinessCompassHistoryModel();
            businessCompassHistoryModel.setHistoryDate(dpObject.getString("Date"));
            // ConsumeAmount arrives as a string and is parsed to double before setCount formats
            // it; a non-numeric value makes parseDouble throw NumberFormatException.
            businessCompassHistoryModel.setHistoryConsume(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("ConsumeAmount"))));
            historyModelList.add(businessCompassHistoryModel);
        }
    }
}
