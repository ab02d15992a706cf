/*
 * Home-page module that fetches a review card and shows one of two layouts depending on its
 * "Type". Construction and each update() post a request. On success, the old child views are
 * removed and a new style view is built from the result, which is also cached in a static field
 * shared by every instance. On failure, the cached result is reused if present; otherwise the
 * module is emptied. accountChange() drops the cache so data from a previous account is not
 * reused.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.meituan.android.paladin.b;

//口碑管家
public class KoubeiManagerView extends LinearLayout implements RequestHandler, HomeViewInterface {

    public static final String URL = "https://app.merchant.example/shopmanage/app/queryreviewcard.mp";

    KoubeiStyleOne styleOne;
    KoubeiStyleTwo styleTwo;
    /**
     * Holds only the latest request, so a reply to an older one fails the identity check and is
     * ignored.
     */
    MApiRequest mRequest;

    /**
     * Static, so a result received by one instance serves as the fallback for any later instance
     * until accountChange clears it.
     */
    private static DPObject lastQuestResult;

    static {
        b.a("deedd8491b5056f93f738a17d810244a");
    }

    public KoubeiManagerView(Context context) {
        this(context, null);
    }

    public KoubeiManagerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KoubeiManagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        this.update();
    }

    /**
     * A null result just clears the module. A Type other than 1 or 2 is still cached but shows
     * nothing.
     */
    private void setData(DPObject result) {
        resetModule();
        if (result != null) {
            lastQuestResult = result;
            if (result.getInt("Type") == 1) {
                styleOne = new KoubeiStyleOne(getContext());
                styleOne.setData(result);
                addView(styleOne);
            } else if (result.getInt("Type") == 2) {
                styleTwo = new KoubeiStyleTwo(getContext());
                styleTwo.setData(result);
                addView(styleTwo);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    public void resetModule() {
        removeAllViews();
    }

    @Override
    public void update() {
        mRequest = BasicMApiRequest.mapiPost(URL);
        MerBaseApplication.instance().mapiService().exec(mRequest, this);
    }

    @Override
    public String getModuleIdentify() {
        return "MTAReputationManagementModule";
    }

    @Override
    public void moduleRedUpdate() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void accountChange() {
        lastQuestResult = null;
    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        if (request == mRequest) {
            // Cleared before handling, so a second callback for the same request is ignored.
            mRequest = null;
            // The reply's result is cast to DPObject; a result of another type throws
            // ClassCastException.
            setData((DPObject) response.result());
        }
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        if (request == mRequest) {
            mRequest = null;
            // The fallback redraws from the cached result, so a failed refresh keeps showing the
            // last successful card.
            if (lastQuestResult != null) {
                setData(lastQuestResult);
            } else {
                resetModule();
            }
        }
    }
}
