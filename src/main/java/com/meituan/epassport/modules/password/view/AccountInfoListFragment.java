/*
 * Shows the accounts found for the current request as a clickable list and records the chosen one
 * in the shared step map. The host sets the map through setMap. onResume then asks
 * AccountPresenter to load accounts from it, and the presenter answers through onAccountInfo or
 * onAccountInfoFail. Clicking a row writes login and part_key into the map. In mode 3 this ends
 * the flow with onFinish; in other modes it moves on with onNext. Page statistics for step key 1
 * of the mode start in onStart and end in onStop.
 */
package com.meituan.epassport.modules.password.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.AccountContract;
import com.meituan.epassport.modules.password.contract.StepCallback;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.presenter.AccountPresenter;
import com.meituan.epassport.track.StatUtil;

import java.util.List;
import java.util.Map;

public class AccountInfoListFragment extends BaseFragment implements AccountContract.AccountView {

    private AccountPresenter mPresenter;
    /**
     * Mode defaults to 2 when no launch_type argument is given. Mode 3 changes the title, the hint
     * and the step taken after a pick.
     */
    private int mMode = 2;

    /**
     * Shared step map owned by the host. It must be set before a row is clicked, because
     * onAccountSelected writes into it directly.
     */
    private Map<String, String> mMap;
    private StepCallback mOnStepCallBack;

    private TextView mTitleTv;
    private TextView mHintTv;
    private RecyclerView mAccountInfoRv;
    private AccountInfoAdapter mInfoAdapter;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public static AccountInfoListFragment newInstance(int mode) {
        AccountInfoListFragment fragment = new AccountInfoListFragment();

        Bundle args = new Bundle();
        args.putInt("launch_type", mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMode = getArguments().getInt("launch_type", 2);
        }
        // The presenter is built after mMode is read, so it receives the launch mode rather than
        // the default.
        mPresenter = new AccountPresenter(this, mMode);

        // Automatic page views are turned off for this key, because the page is reported by hand
        // in onStart and onStop.
        StatUtil.disableAutoPV(PasswordCodes.getNumericKey(mMode, 1));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_v2_fragment_account_info_list), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleTv = view.findViewById(R.id.title_tv);
        mHintTv = view.findViewById(R.id.hint_tv);
        mAccountInfoRv = view.findViewById(R.id.info_rv);
        mAccountInfoRv.setLayoutManager(new LinearLayoutManager(getContext()));

        // Mode 3 shows the tenant selection title and hides the hint. Other modes show the
        // choose-account title with the hint.
        mTitleTv.setText(mMode == 3 ? R.string.epassport_v2_find_password_select_tenant_title : R.string.epassport_choose_account);
        mHintTv.setVisibility(mMode == 3 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAccountInfo(AccInfo info) {
        // The first result creates the adapter, with onAccountSelected as its click listener.
        // Later results, such as those from each onResume reload, only swap the list in.
        if (mInfoAdapter == null) {
            mInfoAdapter = new AccountInfoAdapter(info.getList(), this::onAccountSelected);
            mAccountInfoRv.setAdapter(mInfoAdapter);
        } else {
            mInfoAdapter.updateAccounts(info.getList());
        }
    }

    /**
     * The host hands this same map object to the next step. So the login and part_key written here
     * are what the following reset step, or onFinish's result, reads.
     */
    void onAccountSelected(AccInfo.Account acc) {
        mMap.put("login", acc.login);
        mMap.put("part_key", acc.part_key);

        if (mOnStepCallBack != null) {
            // 如果从找回租户进来，跳过修改密码
            if (mMode == 3) {
                mOnStepCallBack.onFinish();
            } else {
                mOnStepCallBack.onNext();
            }
        }
    }

    @Override
    public void onAccountInfoFail(Throwable e) {
        showErrorMsg(e);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.onPageStart(PasswordCodes.getNumericKey(mMode, 1), PasswordCodes.getStringKey(mMode, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(PasswordCodes.getNumericKey(mMode, 1), PasswordCodes.getStringKey(mMode, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMap != null) {
            // Accounts load on every resume, so the list refreshes whenever the page is shown
            // again. Before setMap, nothing is requested.
            mPresenter.loadAccounts(mMap);
        }
    }

    @Override
    public void setMap(Map<String, String> map) {
        mMap = map;
    }

    @Override
    public Map<String, String> getMap() {
        return mMap;
    }

    public void setOnStepCallBack(StepCallback callback) {
        this.mOnStepCallBack = callback;
    }

    /**
     * Holds the account list by reference and rebinds every row on updateAccounts through
     * notifyDataSetChanged.
     */
    static class AccountInfoAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        private List<AccInfo.Account> accounts;
        private OnAccountClickListener clickListener;

        AccountInfoAdapter(List<AccInfo.Account> accounts, OnAccountClickListener clickListener) {
            this.accounts = accounts;
            this.clickListener = clickListener;
        }

        void updateAccounts(List<AccInfo.Account> accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be built even if the result carries
            // no list.
            return accounts != null ? accounts.size() : 0;
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.epassport_v2_item_account_info), parent, false));
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {

            AccInfo.Account acc = accounts.get(position);

            Resources resources = holder.itemView.getResources();
            String partKey = acc.part_key;
            // An empty part key or "0" means no tenant: the account line is hidden and the tenant
            // line shows the login instead. For example, part_key "12" with login "bob" shows both
            // lines, with the tenant line filled from "12".
            if (TextUtils.isEmpty(partKey) || TextUtils.equals("0", partKey)) {
                holder.accountTv.setVisibility(View.GONE);
                holder.tenantTv.setText(resources.getString(R.string.epassport_v2_find_password_account_format, acc.login));
            } else {
                holder.accountTv.setVisibility(View.VISIBLE);
                holder.accountTv.setText(resources.getString(R.string.epassport_v2_find_password_account_format, acc.login));
                holder.tenantTv.setText(resources.getString(R.string.epassport_v2_find_password_tenant_format, acc.part_key));
            }

            // The listener is set on every bind, so a recycled row always reports the account at
            // its current position.
            holder.itemView.setOnClickListener(v -> onItemClick(acc, v));
        }

        void onItemClick(AccInfo.Account acc, View v) {
            if (clickListener != null) {
                clickListener.onClick(acc);
            }
        }
    }

    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView tenantTv;
        TextView accountTv;

        AccountViewHolder(View itemView) {
            super(itemView);
            tenantTv = itemView.findViewById(R.id.tenant_tv);
            accountTv = itemView.findViewById(R.id.account_tv);
        }
    }

    interface OnAccountClickListener {
        void onClick(AccInfo.Account acc);
    }
}
