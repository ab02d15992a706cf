/*
 * Hosts two contact-search fragments in one container, swapped by a two-tab title view in the
 * action bar. Each fragment is added once under tag 0 or 1 and afterwards only shown or hidden, so
 * both keep their state while the user switches tabs. onCreate first recovers any fragments the
 * FragmentManager restored under those tags, so setFrament does not add a second copy after
 * recreation.
 */
package com.dianping.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.im.fragment.ContactsProjectFragment;
import com.dianping.im.fragment.ContactsShopFragment;
import com.dianping.widget.CustomTitleTab;

/**
 * 寻找客户经理界面
 */
public class FindContacts extends MerchantActivity {
    
    private CustomTitleTab customTitleTab;    
    private ContactsProjectFragment contactsProjectFragment;    
    private ContactsShopFragment contactsShopFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_contacts);
        contactsProjectFragment = (ContactsProjectFragment) getSupportFragmentManager().findFragmentByTag("0");
        contactsShopFragment = (ContactsShopFragment) getSupportFragmentManager().findFragmentByTag("1");
        // Runs after the tag lookups so a restored fragment is reused rather than added again.
        setFrament(0);
    }
    
    @Override
    public void onCreateActionBar(DSActionBar actionBar) {
        customTitleTab = (CustomTitleTab) actionBar.setCustomTitleView(R.layout.custom_title_tab);
        customTitleTab.setTextByIndex(0,"按项目查找");
        customTitleTab.setTextByIndex(1,"按门店查找");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View view, int index) {
                // Indices other than 0 and 1 are ignored.
                if(index==0){
                    setFrament(0);
                }else if(index==1){
                    setFrament(1);
                }
            }
        });
        
    }
    
    private void setFrament(int currentTabIndex){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentTabIndex==0){
            if (contactsProjectFragment == null) {
                contactsProjectFragment = new ContactsProjectFragment();
                transaction.add(R.id.findcontacts_content, contactsProjectFragment, "0");
            } 
            transaction.show(contactsProjectFragment);
            if (contactsShopFragment != null) {
                transaction.hide(contactsShopFragment);
            }
        }else if(currentTabIndex==1){
            if (contactsShopFragment == null) {
                contactsShopFragment = new ContactsShopFragment();
                transaction.add(R.id.findcontacts_content, contactsShopFragment, "1");
            } 
            // No null check is needed for contactsProjectFragment because setFrament(0) in
            // onCreate always creates it first.
            transaction.show(contactsShopFragment).hide(contactsProjectFragment);
        }

        // commit schedules the transaction; the add, show and hide take effect together when it
        // runs.
        transaction.commit();
    }
}
