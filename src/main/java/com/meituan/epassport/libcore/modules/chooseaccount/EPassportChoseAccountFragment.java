/*
 * Shows the accounts bound to one mobile number and logs in with whichever one the user taps. A
 * caller supplies the mobile info, the server's switch response and optional Wx credentials
 * through of or instance, and these are kept on the instance. onCreateView then fills the title
 * text and passes the account list through the presenter back into onInitAccountList. A tap sends
 * that item's ticket to the presenter, choosing plain login or bind-and-login by isBindWx, and the
 * result returns as onLoginSuccess or onLoginException. A LoginCallBack lets the host take over
 * the success case; otherwise the host activity is finished.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.libcore.modules.base.CommonDialogFragment;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.utils.DimenUtils;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.v2.EPassportTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Inputs are held only in fields set by setData, not in the arguments bundle; initView and
 * initData cope with a null mobileInfo or response.
 */
public class EPassportChoseAccountFragment extends CommonDialogFragment implements ChooseAccountView {
    private ChooseAccountPresenter presenter;
    private MobileInfoNew mobileInfo;
    private MobileSwitchResponse response;
    private RecyclerView recyclerView;
    private AccountAdapter adapter;
    private String wxAccessToken;
    private String wxOpenId;
    private boolean isBindWx;
    /**
     * Defaults to a callback that never intercepts, so success shows a toast and finishes the
     * activity unless of supplies another callback.
     */
    private LoginCallBack choseAccountLoginCallBack = new LoginCallBack();

    static {
        PaladinResources.record("ace1e1cf4318723f0d543dd8808c61ac");
    }

    /**
     * Only builds and fills the fragment; unlike of, it neither sets a LoginCallBack nor adds the
     * fragment to a manager.
     */
    public static EPassportChoseAccountFragment instance(MobileInfoNew mobileInfo, MobileSwitchResponse response
            , boolean isBindWx, String wxAccessToken, String wxOpenId) {

        EPassportChoseAccountFragment fragment = new EPassportChoseAccountFragment();
        fragment.setData(response, mobileInfo, isBindWx, wxAccessToken, wxOpenId);
        return fragment;
    }

    public static boolean of(FragmentManager fragmentManager, @Nullable Bundle args
            , MobileInfoNew mobileInfo, MobileSwitchResponse response
            , boolean isBindWx, String wxAccessToken, String wxOpenId, LoginCallBack choseAccountLoginCallBack) {
        // A missing or destroyed manager cannot take a transaction, so false is returned without a
        // toast.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return false;
        }

        try {
            // Runs queued transactions first, so the lookup below also finds a fragment with this
            // tag that was added by a still-pending transaction.
            fragmentManager.executePendingTransactions();
            // 如果已存在同名标签的Fragment，先remove掉
            EPassportChoseAccountFragment sameFragmentNameFrag = (EPassportChoseAccountFragment) fragmentManager.findFragmentByTag(EPassportChoseAccountFragment.class.getSimpleName());
            if (sameFragmentNameFrag != null) {
                fragmentManager.beginTransaction().remove(sameFragmentNameFrag).commitAllowingStateLoss();
            }

            // Created reflectively inside the try; a failure here or in either commit is caught
            // below.
            EPassportChoseAccountFragment fragment = EPassportChoseAccountFragment.class.newInstance();
            // The setter ignores a null callback and keeps the default.
            fragment.setChoseAccountLoginCallBack(choseAccountLoginCallBack);
            fragment.setArguments(args);
            fragment.setData(response, mobileInfo, isBindWx, wxAccessToken, wxOpenId);
            // commitAllowingStateLoss lets this commit even after the host has saved its state;
            // the fragment is added by tag, with no container view.
            fragmentManager.beginTransaction().add(fragment, EPassportChoseAccountFragment.class.getSimpleName()).commitAllowingStateLoss();
            return true;
        } catch (Throwable t) {
            // Any throwable ends in a generic login-failure toast and a false result.
            ToastUtils.show(EpassportManager.context, EpassportManager.context.getString(R.string.epassport_login_fail));
            return false;
        }
    }

    public void setChoseAccountLoginCallBack(LoginCallBack choseAccountLoginCallBack) {
        if(choseAccountLoginCallBack == null){
            return;
        }
        this.choseAccountLoginCallBack = choseAccountLoginCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before initData in onCreateView needs it.
        presenter = new ChooseAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_choose_account), container, false);
        initView(view);
        // Must follow initView: onInitAccountList sets the adapter on recyclerView, which initView
        // looks up.
        initData();
        return view;
    }

    private void setData(MobileSwitchResponse response, MobileInfoNew mobileInfo
            , boolean isBindWx, String wxAccessToken, String wxOpenId) {
        this.response = response;
        this.mobileInfo = mobileInfo;
        this.wxAccessToken = wxAccessToken;
        this.wxOpenId = wxOpenId;
        this.isBindWx = isBindWx;
    }

    private void initView(View view) {
        EPassportTitleBar titleBar = view.findViewById(R.id.title_bar);
        // Back on the title bar only dismisses this fragment; the activity stays.
        titleBar.setLeftOnClickListener(v -> dismiss());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TextView accountNameTips = view.findViewById(R.id.account_name_tips);
        // Without mobileInfo the number is left blank; a null mobile prints as null in the
        // message, because maskMobile returns it unchanged.
        accountNameTips.setText(String.format("您的手机号 %s 绑定了多个账号，请选择需要登录的账号", mobileInfo != null ? maskMobile(mobileInfo.getMobile()) : ""));
    }

    private void initData() {
        // With no response or an empty list, no adapter is set, so the list stays empty and
        // nothing can be tapped.
        if (response == null || response.getNeedAcctSwitch() == null || response.getNeedAcctSwitch().isEmpty()) {
            return;
        }
        presenter.showAccountList(response.getNeedAcctSwitch());
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // getActivity returns null while the fragment is not attached.
        return getActivity();
    }

    private String maskMobile(String mobile) {
        // Null, or any string shorter than 11 characters, comes back unchanged.
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        // Keeps the first three characters and everything from index 7, so 12345678901 becomes
        // 123****8901; a 12-character input keeps its last five characters.
        return String.format("%s****%s", mobile.substring(0, 3), mobile.substring(7));
    }

    @Override
    public void onInitAccountList(List<NeedAcctSwitch> accounts) {
        adapter = new AccountAdapter(accounts);
        // The ticket is read from the adapter's copy at the clicked position and is the only
        // account-specific value sent.
        adapter.setItemClickListener(position -> {
            // isBindWx was fixed when the fragment was filled, so every tap in this instance takes
            // the same path.
            if (isBindWx) {
                presenter.bindWxAndLogin(mobileInfo, adapter.getItem(position).getTicket(), wxAccessToken, wxOpenId);
            } else {
                presenter.loginWithTicket(mobileInfo, adapter.getItem(position).getTicket());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoginSuccess(MobileSwitchResponse mobileSwitchResponse) {
        //是否拦截登录成功
        if (!choseAccountLoginCallBack.interceptLoginSuccess(mobileSwitchResponse)) {
            // Reached only when the callback returns false; after the toast the whole host
            // activity is finished, not just this fragment.
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_login_success));
            getFragmentActivity().finish();
        }
    }

    @Override
    public void onLoginException(Throwable tr) {
        // A ServerException shows its own message text; any other throwable gets the generic
        // failure string.
        if (tr instanceof ServerException) {
            ToastUtils.show(getFragmentActivity(), ((ServerException) tr).message);
        } else {
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_login_fail));
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onWxBindSuccess() {

    }

    @Override
    public void onWxBindFail(Throwable tr) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first, then the presenter clears its pending requests so no result reaches
        // this destroyed fragment.
        presenter.onDestroy();
    }

    /**
     * Keeps its own copy of the accounts, so later changes to the list passed in do not reach the
     * adapter; the list passed in must not be null, because addAll throws on null.
     */
    static class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {
        private List<NeedAcctSwitch> accounts = new ArrayList<>();
        private OnItemClickListener itemClickListener;

        private AccountAdapter(List<NeedAcctSwitch> accounts) {
            this.accounts.addAll(accounts);
        }

        @NonNull
        @Override
        public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(PaladinResources.resolve(R.layout.epassport_choose_account_item), parent, false);
            return new AccountViewHolder(itemView);
        }

        public NeedAcctSwitch getItem(int position) {
            return accounts.get(position);
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
            holder.bind(getItem(position));
            // The listener captures the position given at bind time and is replaced whenever the
            // holder is bound again.
            holder.setOnClickListener(v -> onItemClicked(position, v));
        }

        void onItemClicked(int position, View itemView) {
            // Taps are ignored until a listener is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    /**
     * Looks up the row's views once, so bind only sets text, tags and visibility.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout tagContainer;
        private TextView loginTimeView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            tagContainer = itemView.findViewById(R.id.tag_container);
            loginTimeView = itemView.findViewById(R.id.login_time);
        }

        public void bind(NeedAcctSwitch nas) {
            nameView.setText(nas.getLogin());
            // Holders are reused across rows, so the old tags must be removed first or they would
            // pile up.
            tagContainer.removeAllViews();
            if (nas.getBizLines() != null) {
                for (int i = 0; i < nas.getBizLines().size(); i++) {
                    TextView tagView = createTagView(nas.getBizLines().get(i));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Every tag except the first gets a 5dp left gap, spacing the tags without a
                    // leading margin.
                    if (i != 0) {
                        layoutParams.leftMargin = dpToPx(5);
                    }
                    tagContainer.addView(tagView, layoutParams);
                }
            }
            // A null or empty time hides the time line instead of showing an empty label.
            if (TextUtils.isEmpty(nas.getLasLoginTime())) {
                loginTimeView.setVisibility(View.GONE);
            } else {
                loginTimeView.setVisibility(View.VISIBLE);
                loginTimeView.setText(String.format("上次登录：%s", nas.getLasLoginTime()));
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        private TextView createTagView(String tag) {
            TextView tagView = new TextView(itemView.getContext());
            tagView.setText(tag);
            tagView.setBackgroundResource(PaladinResources.resolve(R.drawable.epassport_choose_account_tag_bg));
            // Padding is 4dp left and right, 2dp top and 1dp bottom, converted to pixels for the
            // device.
            tagView.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(1));
            tagView.setTextColor(Color.parseColor("#555555"));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            return tagView;
        }

        private int dpToPx(int dp) {
            // The conversion uses the context of this row's view.
            return DimenUtils.toPx(itemView.getContext(), dp);
        }
    }
}
