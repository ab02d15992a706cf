/*
 * Shows the merchant's frequent functions in a four-column grid whose adapter is built on the list
 * HighFrequencyAllData returns. update posts to the server; an answer of type
 * HighFrequencyModuleInfo is handed to ModuleUtils, and loadFinished then refreshes the grid from
 * HighFrequencyAllData, hides the module when that list is empty and reports to the listener. A
 * failed newest request also goes through loadFinished, so each load that is not superseded ends
 * in one report, successful or not.
 */
package com.dianping.merchant.home.module;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dianping.adapter.FrequentOperateAdapter;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.module.HighFrequencyAllData;
import com.dianping.module.HighFrequencyEntity;
import com.dianping.utils.DSUtils;
import com.dianping.utils.ModuleUtils;

import java.util.List;

/**
 * 常用功能: the home header module with the merchant's most used functions (at most four shown),
 * loaded from the server into HighFrequencyAllData. When a load ends, the listener learns whether
 * the module has anything to show and gets the whole list (for the folded title bar).
 */
public class FrequentOperateModule extends LinearLayout implements RequestHandler<MApiRequest, MApiResponse>, HomeViewInterface {

    public static final String URL = "https://api.example/merchant/index/highfrequencymodule.mp";

    public interface OnFrequentLoadCompleteListener {
        void onFrequentAllFinished(boolean frequentModuleEnable, List<HighFrequencyEntity> datas);
    }

    /**
     * loadFinished only notifies this adapter and never hands it a new list, so what the grid
     * shows depends on the list HighFrequencyAllData holds.
     */
    private final FrequentOperateAdapter adapter;
    /**
     * A single listener: registering again replaces it, and onDestroy clears it.
     */
    private OnFrequentLoadCompleteListener listener;
    private MApiRequest request;

    public FrequentOperateModule(Context context) {
        super(context);
        setOrientation(VERTICAL);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        adapter = new FrequentOperateAdapter(context, HighFrequencyAllData.getInstance().getAllData());
        gridView.setAdapter(adapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // registerListener can only run after the constructor, so the result of this first load
        // reaches a listener only if it was registered before the answer is handled.
        update();
    }

    public void registerListener(OnFrequentLoadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void update() {
        // A POST with no parameters; replacing request makes any earlier answer be ignored.
        request = BasicMApiRequest.mapiPost(URL);
        MerBaseApplication.instance().mapiService().exec(request, this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse response) {
        if (req != request) {
            return;
        }
        request = null;
        DPObject dpo = (DPObject) response.result();
        // Only a HighFrequencyModuleInfo result is resolved; any other answer still ends the load
        // with the data already held.
        if (DSUtils.isDPObjectof(dpo, "HighFrequencyModuleInfo")) {
            ModuleUtils.getInstance().resolveModuleData(dpo.getArray("HighFrequencyModules"));
        }
        loadFinished();
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse response) {
        if (req == request) {
            request = null;
            // A failure still ends the load, so the listener hears about it with whatever data was
            // held before.
            loadFinished();
        }
    }

    private void loadFinished() {
        List<HighFrequencyEntity> data = HighFrequencyAllData.getInstance().getAllData();
        adapter.notifyDataSetChanged();
        // For example, an empty list gives GONE here and false as the enabled flag below.
        setVisibility(data.isEmpty() ? GONE : VISIBLE);
        if (listener != null) {
            listener.onFrequentAllFinished(!data.isEmpty(), data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Dropped so that a load ending after destroy calls back into nothing.
        listener = null;
    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeHighFrequencyModule";
    }

    @Override
    public void accountChange() {
        // The request carries nothing account-specific, so the reload just repeats the same POST
        // for the new session.
        update();
    }

    @Override
    public void moduleRedUpdate() {
        // Only redraws the grid from the data held; no request is made.
        adapter.notifyDataSetChanged();
    }
}
