/*
 * Runs the third-party account check. On view creation it marks the flow busy, asks the server for
 * the page's info, and turns each map in the answer's "accounts" list into a bean handed to the
 * bean callback. onBeanLoaded adds one list row per account, and a tap starts that account's uri
 * as a view intent for a result, keeping the account as pending. When the result comes back with a
 * "code" extra, the code and the pending account's type are sent to verify on a later main-thread
 * pass. The verify outcome is then passed on to the flow's listener.
 */
package com.meituan.android.yoda.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Verifying through a third-party account (type 122): the info answer lists the accounts the
 * user may sign in with ("accounts": type, name and the sign-in page's uri); picking one opens that
 * sign-in, and the code it hands back is verified under the account's type.
 */
public final class ThirdPartyVerifyFragment extends BaseFragment {

    /**
     * Request code for the sign-in activity; onActivityResult only verifies results carrying it.
     */
    static final int REQUEST_AUTH = 122;

    /** Hears each account the info answer lists. */
    public interface ThirdPartyBeanCallback {
        void onBean(ThirdPartyBean bean);
    }

    /** An account the user may verify with. */
    public static final class ThirdPartyBean {
        public String type;
        public String name;
        public String uri;
    }

    private LinearLayout mListView;
    /**
     * Shared between onBeanLoaded, which fills its list, and onActivityResult, which takes its
     * pending account.
     */
    private final ThirdPartyClickHelper mClickHelper = new ThirdPartyClickHelper();
    private final ThirdPartyBeanCallback mBeanCallback = ThirdPartyBeanListener.create(this);
    private final AuthResultHandler mAuthResultHandler = new AuthResultHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_third_party), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (LinearLayout) view.findViewById(R.id.yoda_third_party_list);
        processChooseOtherTypeView(view, R.id.yoda_third_party_choose_other_type, "b_eidl1in8", null);
        busy();
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                idle();
                // Anything that is not a list, and any entry that is not a map, is skipped without
                // error.
                Object accounts = result.data == null ? null : result.data.get("accounts");
                if (accounts instanceof List) {
                    for (Object account : (List) accounts) {
                        if (account instanceof Map) {
                            Map fields = (Map) account;
                            ThirdPartyBean bean = new ThirdPartyBean();
                            // String.valueOf turns a missing key into the text "null" rather than
                            // a null field.
                            bean.type = String.valueOf(fields.get("type"));
                            bean.name = String.valueOf(fields.get("name"));
                            bean.uri = String.valueOf(fields.get("uri"));
                            mBeanCallback.onBean(bean);
                        }
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                idle();
                // With showInfoError false, and a flow listener set, an error whose code
                // ErrorCodeConfig.isAllowedCode rejects shows its message and then switches to the
                // error page.
                processError(requestCode, error, false);
            }
        });
    }

    /** Adds the account to the list; tapping it opens its sign-in. */
    final void onBeanLoaded(ThirdPartyBean bean) {
        if (mListView == null) {
            return;
        }
        // Taken before the add, so the position equals the bean's index in the list the click
        // helper reads from.
        int position = mClickHelper.beans.size();
        mClickHelper.beans.add(bean);
        TextView item = (TextView) LayoutInflater.from(mListView.getContext())
                .inflate(PaladinResources.resolve(R.layout.yoda_item_third_party), mListView, false);
        item.setText(bean.name);
        item.setOnClickListener(ThirdPartyClickListener.create(mClickHelper, position));
        mListView.addView(item);
    }

    /** Opens the sign-in of the account tapped. */
    final class ThirdPartyClickHelper {

        final List<ThirdPartyBean> beans = new ArrayList<>();
        /**
         * The account whose sign-in is open; it lasts only until the next activity result.
         */
        private ThirdPartyBean pending;

        void onItemClick(int position, View view) {
            pending = beans.get(position);
            try {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(pending.uri)), REQUEST_AUTH);
            } catch (ActivityNotFoundException e) {
                pending = null;
                // No app handles the uri: the pending account is dropped and a message is shown.
                DisplayUtils.showMessage(getActivity(), getString(R.string.yoda_third_party_not_installed));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdPartyBean bean = mClickHelper.pending;
        // Cleared before the checks, so any result, even a cancelled one or one without a code,
        // ends the pending sign-in.
        mClickHelper.pending = null;
        if (requestCode == REQUEST_AUTH && bean != null && data != null && data.getStringExtra("code") != null) {
            mAuthResultHandler.onResult(bean.type, data.getStringExtra("code"));
        }
    }

    /** The sign-in's answer: its code is verified under the account's type. */
    final class AuthResultHandler {

        void onResult(String name, String value) {
            // Posted rather than run here; BaseFragment.onDestroy removes it if the page is
            // destroyed first.
            post(ThirdPartyRunnable.create(this, name, value));
        }

        void handleResult(String name, String value) {
            // Every callback below calls idle() first, pairing this busy().
            busy();
            HashMap<String, String> params = new HashMap<>();
            params.put("thirdType", name);
            params.put("thirdCode", value);
            verify(params, new FragmentSwitchListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    idle();
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onYodaResponse(requestCode, responseCode);
                    }
                }

                @Override
                public void onCancel(String requestCode) {
                    // A cancel from the request only ends the busy state; it is not passed on to
                    // the flow.
                    idle();
                }

                @Override
                public void onError(String requestCode, Error error) {
                    idle();
                    // With showInfoError true, an error whose code ErrorCodeConfig.isAllowedCode
                    // rejects shows its message and the user stays on this page.
                    processError(requestCode, error, true);
                }

                @Override
                public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
                    idle();
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onFragmentSwitch(requestCode, type, bundle);
                    }
                }

                @Override
                public void onListSwitch(String requestCode, int type, Bundle bundle) {
                    idle();
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onListSwitch(requestCode, type, bundle);
                    }
                }
            });
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_yoda_third_party";
    }

    @Override
    int getType() {
        return 122;
    }

    @Override
    void recycle() {
        // Empties the account list that the click positions index into.
        mClickHelper.beans.clear();
    }
}
