/*
 * Shows the company and administrator contact details from a privilege result when the account
 * lacks a privilege. The result arrives as a parcelable argument from newInstance and is kept
 * across recreation through saved state. It is rendered after the view is inflated and its
 * annotated fields are bound.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dpannotation.InjectUtils;
import com.dianping.dpannotation.InjectView;
import com.dianping.dppos.R;

/**
 * 无权限时展示管理员信息的提示页
 */
public class AuthorityPointFragment extends MerchantFragment {
    /**
     * One key serves both the arguments and the saved state, so onCreate reads either source the
     * same way.
     */
    public static final String POINT = "privilegeResult";
    private DPObject privilegeResult;

    @InjectView(R.id.companyname)
    TextView companyNameTextView;

    @InjectView(R.id.adminaccount)
    TextView adminAccountTextView;

    @InjectView(R.id.adminname)
    TextView adminNameTextView;

    @InjectView(R.id.adminphone)
    TextView adminPhoneTextView;

    @InjectView(R.id.authority_introduce)
    TextView authorityIntroduceTextView;

    @InjectView(R.id.authority_open)
    TextView authorityOpenTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority. With neither saved state nor arguments, the result stays
        // null and the page shows only the layout's defaults.
        if (savedInstanceState != null) {
            privilegeResult = (DPObject) savedInstanceState.getParcelable(POINT);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                privilegeResult = (DPObject) args.getParcelable(POINT);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(POINT, privilegeResult);
    }

    public static AuthorityPointFragment newInstance(DPObject privilegeResult) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(POINT, privilegeResult);
        AuthorityPointFragment authorityPointFragment = new AuthorityPointFragment();
        authorityPointFragment.setArguments(bundle);
        return authorityPointFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authority_point, container, false);
        // Binds the annotated TextViews from the inflated view; showAuthorityPoint writes to them,
        // so this must run before onViewCreated.
        InjectUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasActionBar(true);
        // Sets the action bar title to the group-deal management label.
        actionBar().setTitle("团单管理");
        showAuthorityPoint();
    }

    private void showAuthorityPoint() {
        // Nothing is filled in when the result grants the privilege. Each field is set only if it
        // is non-null: with a customer name but no phone, the company line gets its label and
        // name, while the phone view keeps the layout's text.
        if (privilegeResult != null && !privilegeResult.getBoolean("HasPrivilege")) {
            String companyName = privilegeResult.getString("CustomerName");
            String adminAccount = privilegeResult.getString("AdminAccount");
            String adminName = privilegeResult.getString("AdminName");
            String adminPhone = privilegeResult.getString("AdminPhone");
            if (companyName != null) {
                companyNameTextView.setText("公司名称：" + companyName);
            }
            if (adminAccount != null) {
                adminAccountTextView.setText("管理员账号：" + adminAccount);
            }
            if (adminName != null) {
                adminNameTextView.setText("管理员姓名：" + adminName);
            }
            if (adminPhone != null) {
                adminPhoneTextView.setText("管理员手机：" + adminPhone);
            }
        }
    }
}
