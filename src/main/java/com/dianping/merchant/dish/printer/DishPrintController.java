/*
 * Drives printing of a dish order receipt, either from a server lookup by view id or from a ready
 * JSON order. The lookup path runs through requestListener, which reports load start, success or
 * failure to the optional callback, then checks print readiness and formats the result. The JSON
 * path goes straight to printing. Both paths end in printReceipt, which hands a
 * DishReceiptFormatter to PrintManager, and the outcome comes back through printListener. The
 * request field holds the lookup in flight and is cleared when it finishes, fails or is cancelled.
 */
package com.dianping.merchant.dish.printer;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.printer.PrintManager;
import com.dianping.printer.PrintResultListener;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.MapiRequestHelper;
import com.dianping.utils.PrintSettings;

import org.json.JSONObject;

public class DishPrintController {

    static {
        com.meituan.android.paladin.b.a("5502301793b2c538e1415ddb6def414c");
    }

    /**
     * Optional; each notify helper checks it for null, so events are dropped while none is set.
     */
    private DishPrintCallback callback;

    public void setCallback(DishPrintCallback callback) {
        this.callback = callback;
    }

    /**
     * Non-null only while a lookup is pending; cancelRequest uses it to abort.
     */
    private MApiRequestSpec request;

    /**
     * One shared listener instance, so abort is given the same listener that exec was.
     */
    private final RequestListener<MApiRequestSpec, MApiResponse> requestListener = new RequestListener<MApiRequestSpec, MApiResponse>() {
        @Override
        public void onRequestStart(MApiRequestSpec request) {
            startLoading(request);
        }

        @Override
        public void onRequestProgress(MApiRequestSpec request, int progress, int total) {
            updateProgress(request, progress, total);
        }

        @Override
        public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
            finishLoading(request, response);
        }

        @Override
        public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
            failLoading(request, response);
        }

        public void startLoading(MApiRequestSpec request) {
            notifyLoadStart();
        }

        public void updateProgress(MApiRequestSpec request, int progress, int total) {

        }

        public void finishLoading(MApiRequestSpec request, MApiResponse response) {
            // Cleared before any callback, so a later cancelRequest does not abort a request that
            // has already finished.
            DishPrintController.this.request = null;
            // Load success is reported even when printing is then refused. When the printer is not
            // ready, the caller gets onLoadSuccess followed by onPrintError with a print-failed
            // message.
            notifyLoadSuccess();
            if(PrintSettings.isPrintReady()){
                DPObject dpObj = (DPObject) response.getResult();
                printReceipt(new DPObjectPrintData(dpObj));
            } else {
                notifyPrintError("打印失败");
            }
        }

        public void failLoading(MApiRequestSpec request, MApiResponse response) {
            DishPrintController.this.request = null;
            notifyLoadFailed();
        }
    };

    private final PrintResultListener printListener = new PrintResultListener() {
        @Override
        public void onSuccess(String notice) {
            notifyPrintNotice(notice);
        }

        @Override
        public void onFailure(String error) {
            notifyPrintError(error);
        }
    };

    public interface DishPrintCallback {
        void onLoadStart();
        void onLoadSuccess();
        void onLoadFailed();
        void onPrintStart();
        void onPrintNotice(String message);
        void onPrintError(String message);
    }

    @SuppressWarnings("unused")
    public void printOrderDetail(String viewId) {
        if (TextUtils.isEmpty(viewId)) {
            return;
        }
        requestOrderDetail(viewId);
    }

    public void cancelRequest() {
        if (request != null) {
            DPApplication.instance().mapiService().abort(request, requestListener, true);
            request = null;
        }
    }

    public void printOrder(JSONObject order) {
        if(order == null)
            return;

        // No load callbacks fire on this path, only print start and the print outcome.
        printReceipt(new JsonPrintData(order));
    }

    private void requestOrderDetail(String viewId) {
        // Aborts any earlier lookup, so at most one is in flight.
        cancelRequest();
        MApiService mapiService = DPApplication.instance().mapiService();
        DefaultAccountService accountService = DPApplication.instance().accountService();
        Uri.Builder builder = Uri.parse("https://e.merchant.example/mhobbit/queryprintorderdetail.hbt").buildUpon();
        builder.appendQueryParameter("edper", accountService.edper());
        builder.appendQueryParameter("viewid", viewId);
        // Caching is disabled, so each lookup goes to the server.
        request = MapiRequestHelper.requestWithCache(builder.toString(), requestListener, CacheType.DISABLED);
        mapiService.exec(request, requestListener);
    }

    private void printReceipt(PrintDataNode data) {
        // onPrintStart fires before the task is handed over, so it comes before the notice or
        // error.
        notifyPrintStart();
        PrintManager.print(new DishReceiptFormatter(data, printListener), "com.dianping.dpmerchant.action.push.DISHPRINT");
    }

    private void notifyLoadStart() {
        if (callback != null) {
            callback.onLoadStart();
        }
    }

    private void notifyLoadSuccess() {
        if (callback != null) {
            callback.onLoadSuccess();
        }
    }

    private void notifyLoadFailed() {
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    private void notifyPrintStart() {
        if (callback != null) {
            callback.onPrintStart();
        }
    }

    private void notifyPrintNotice(String notice) {
        if (callback != null) {
            callback.onPrintNotice(notice);
        }
    }

    private void notifyPrintError(String error) {
        if (callback != null) {
            callback.onPrintError(error);
        }
    }
}
