package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.SimpleCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseButton;

import java.io.File;
import java.util.HashMap;

/**
 * A page of the verification flow: it reports its result to the flow's switch listener under the
 * flow's request code, tells when it is shown or hidden, and frees what it holds when the flow
 * drops it. Its requests go to the server under the request code and the action the server named
 * for it; while one runs, the flow's status watcher hears 0 (busy), then 1 (idle).
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected String mRequestCode;
    protected String mPreRequestCode;
    protected String mAction;
    protected CallerPackage mCallPackage;
    public FragmentSwitchListener mFragmentSwitchListener;
    public StatusWatcher<Integer> mStatusWatcher;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract int getBackground();

    abstract String getCid();

    abstract int getType();

    abstract void recycle();

    public void setBackground(int oldBackground) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getString("request_code");
            mPreRequestCode = args.getString("pre_request_code");
        }
        mCallPackage = CallerRegistry.get(mRequestCode);
        YodaResult result = mCallPackage == null ? null : mCallPackage.yodaResult;
        Object action = result == null || result.data == null ? null : result.data.get("action");
        mAction = action == null ? String.valueOf(getType()) : action.toString();
    }

    public String getRequestCode() {
        return mRequestCode;
    }

    public String getAction() {
        return mAction;
    }

    public int getConfirmType() {
        return getType();
    }

    protected void busy() {
        if (mStatusWatcher != null) {
            mStatusWatcher.onEvent(0);
        }
    }

    protected void idle() {
        if (mStatusWatcher != null) {
            mStatusWatcher.onEvent(1);
        }
    }

    public boolean isActivityFinishing() {
        return !isAdded() || ActivityStateUtil.isFinishedOrDestroyed(getActivity());
    }

    /** Asks the server for what this page shows (the SMS page: sends the code). */
    protected void info(HashMap<String, String> params, RequestCallback<YodaResult> callback) {
        YodaNetworkBase.getInstance().requestInfo(TAG, getType(), mAction, mRequestCode, null, params, callback);
    }

    /** Sends what the user gave; the answer ends the verification, switches the page or fails. */
    protected void verify(HashMap<String, String> params, FragmentSwitchListener listener) {
        YodaNetworkBase.getInstance().verifyWithListener(TAG, getType(), mAction, mRequestCode, null, params, listener);
    }

    /** Sends what the user gave with a file (a recording, a photo) of the given type. */
    protected void verify(HashMap<String, String> params, File file, String mimeType, FragmentSwitchListener listener) {
        YodaNetworkBase.getInstance().verifyWithFile(TAG, getType(), mAction, mRequestCode, null, file, mimeType, params, listener);
    }

    /**
     * An error that ends the verification goes to the flow (true); any other shows its message,
     * and with showInfoError false the error page follows (true), else the page handles it.
     */
    protected boolean processError(String tag, Error error, boolean showInfoError) {
        if (error == null || mFragmentSwitchListener == null) {
            return false;
        }
        if (ErrorCodeConfig.isAllowedCode(error.code, mRequestCode)) {
            notifyError(tag, error);
            return true;
        }
        toastOnError(error);
        if (!showInfoError) {
            showInfoErrorFragment();
            return true;
        }
        return false;
    }

    /** The error ends the verification: the flow hears it. */
    final void notifyError(String tag, Error error) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onError(tag, error);
        }
    }

    /** Switches the flow to the error page (its type, 2147483642). */
    protected void showInfoErrorFragment() {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483642, null);
        }
    }

    /** A refreshable error (a special code): the page starts over. */
    protected boolean processErrorWithRefresh(String tag, Error error) {
        return error != null && ErrorCodeConfig.isSpecialCode(error.code);
    }

    protected void toastOnError(Error error) {
        if (error != null && !isActivityFinishing()) {
            DisplayUtils.showMessage(getActivity(), error.message);
        }
    }

    protected void invalidVerifyButtonStatus(BaseButton button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /** Tags a view with what its statistics report: the page, the request and the event id. */
    protected void viewBindData(StatisticsModel.PageInfo view, String bid) {
        if (view != null) {
            view.setBid(bid);
            view.setConfirmType(getType());
            view.setRequestCode(mRequestCode);
            view.setAction(mAction);
            view.setPageCid(getCid());
        }
    }

    protected StatisticsModel.PageInfo createEmptyCollection(String bid) {
        StatisticsModel.PageInfo info = new StatisticsModel.PageInfoImpl();
        viewBindData(info, bid);
        return info;
    }

    /** The "other ways to verify" button: shown when the server offers more than one way. */
    protected View processChooseOtherTypeView(@NonNull View view, @IdRes int id, String bid, final SimpleCallback callback) {
        View otherTypeView = view.findViewById(id);
        if (otherTypeView == null) {
            return null;
        }
        if (mCallPackage == null || mCallPackage.typeChecker == null
                || mCallPackage.typeChecker.getOriginGroupCount() <= 1) {
            otherTypeView.setVisibility(View.GONE);
            return otherTypeView;
        }
        if (otherTypeView instanceof StatisticsModel.PageInfo) {
            viewBindData((StatisticsModel.PageInfo) otherTypeView, bid);
        }
        otherTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCallback();
                }
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(mRequestCode, getType(), null);
                }
            }
        });
        return otherTypeView;
    }

    /**
     * The page's prompt from an info answer, when the answer carries it as the given type (a JSON
     * string, or a map the answer's parser made of it); null otherwise.
     */
    protected Prompt gsonParsePrompt(YodaResult result, Class<?> promptType) {
        Object prompt = result == null || result.data == null ? null : result.data.get("prompt");
        if (!promptType.isInstance(prompt)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(prompt instanceof String ? (String) prompt : gson.toJson(prompt), Prompt.class);
        } catch (Exception e) {
            return null;
        }
    }

    protected void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    protected void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        recycle();
        super.onDestroy();
    }
}
