/*
 * Inflates a fixed content layout into this LinearLayout and shows privilege details in its text
 * views. When built from a result object that reports no privilege, the company and administrator
 * fields are filled from that object; the introduction and opening texts are set separately
 * through the two public setters. Both constructors look up every child view once and keep it in a
 * field, so the setters work whichever constructor was used.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;

public class AuthorityPointLayout extends LinearLayout
{
    
    /**
     * Views from the inflated layout, assigned in both constructors before any setter can run.
     */
    TextView authorityIntroduceTextView;
    TextView authorityOpenTextView;
    TextView companyNameTextView;
    TextView adminAccountTextView;
    TextView adminNameTextView;
    TextView adminPhoneTextView;
    
    public AuthorityPointLayout(Context context,DPObject privilegeResult)
    {
        super(context);
        
        // Inflated without a parent, so the layout params of the XML root are not applied; the
        // view is attached afterwards by addView with this LinearLayout's default params.
        View view=LayoutInflater.from(context).inflate(R.layout.authority_point_content, null);
        authorityIntroduceTextView=(TextView)view.findViewById(R.id.authority_introduce);
        authorityOpenTextView=(TextView)view.findViewById(R.id.authority_open);
        companyNameTextView=(TextView)view.findViewById(R.id.companyname);
        adminAccountTextView=(TextView)view.findViewById(R.id.adminaccount);
        adminNameTextView=(TextView)view.findViewById(R.id.adminname);
        adminPhoneTextView=(TextView)view.findViewById(R.id.adminphone);
        showAuthorityPoint(privilegeResult);
        addView(view);
    }
    
    /**
     * Constructor without a result object: the detail fields keep whatever text the layout defines
     * until the setters are called.
     */
    public AuthorityPointLayout(Context context,AttributeSet attrs)
    {
        super(context);
        
        View view=LayoutInflater.from(context).inflate(R.layout.authority_point_content, null);
        authorityIntroduceTextView=(TextView)view.findViewById(R.id.authority_introduce);
        authorityOpenTextView=(TextView)view.findViewById(R.id.authority_open);
        companyNameTextView=(TextView)view.findViewById(R.id.companyname);
        adminAccountTextView=(TextView)view.findViewById(R.id.adminaccount);
        adminNameTextView=(TextView)view.findViewById(R.id.adminname);
        adminPhoneTextView=(TextView)view.findViewById(R.id.adminphone);
        
        addView(view);
    }
    
    /**
     * Writes only when the result is non-null and its HasPrivilege flag is false; with the
     * privilege, nothing changes. Each field is written only when its string is non-null, so a
     * missing key leaves the layout's text in place. For example, CustomerName "X" yields the
     * company label prefix followed by "X".
     */
    private void showAuthorityPoint(DPObject privilegeResult){
        if(privilegeResult!=null){
            if(!privilegeResult.getBoolean("HasPrivilege")){
                String companyName=privilegeResult.getString("CustomerName");
                String adminAccount=privilegeResult.getString("AdminAccount");
                String adminName=privilegeResult.getString("AdminName");
                String adminPhone=privilegeResult.getString("AdminPhone");
                if(companyName!=null){
                    companyNameTextView.setText("公司名称："+companyName);
                }
                if(adminAccount!=null){
                    adminAccountTextView.setText("管理员账号："+adminAccount);
                }
                if(adminName!=null){
                    adminNameTextView.setText("管理员姓名："+adminName);
                }
                if(adminPhone!=null){
                    adminPhoneTextView.setText("管理员手机："+adminPhone);
                }
            }
        }
    }
    
    
    public void showAuthorityIntroduce(String authorityIntroduce){
        authorityIntroduceTextView.setText(authorityIntroduce);
    }
    
    public void showAuthorityOpen(String authorityOpen){
        authorityOpenTextView.setText(authorityOpen);
    }
    
    
}
